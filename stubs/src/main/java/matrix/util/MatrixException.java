package matrix.util;

/** Stand-in for the host platform's base exception. */
public class MatrixException extends Exception {

	private static final long serialVersionUID = 1L;

	public MatrixException() {
	}

	public MatrixException(String message) {
		super(message);
	}
}
