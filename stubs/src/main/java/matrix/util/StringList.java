package matrix.util;

import java.util.Arrays;

/** Stand-in for the host platform's list of strings (selects, split results). */
public class StringList extends List<String> {

	private static final long serialVersionUID = 1L;

	public StringList() {
	}

	public StringList(int capacity) {
		super(capacity);
	}

	public StringList(String... values) {
		addAll(values);
	}

	public void addElement(String value) {
		add(value);
	}

	public String getElement(int index) {
		return get(index);
	}

	public boolean addAll(String[] values) {
		return addAll(Arrays.asList(values));
	}
}
