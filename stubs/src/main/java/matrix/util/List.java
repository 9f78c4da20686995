package matrix.util;

import java.util.ArrayList;

/** Stand-in for the host platform's list type. */
public class List<E> extends ArrayList<E> {

	private static final long serialVersionUID = 1L;

	public List() {
	}

	public List(int capacity) {
		super(capacity);
	}
}
