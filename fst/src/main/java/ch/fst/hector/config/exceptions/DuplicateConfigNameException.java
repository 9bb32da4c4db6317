/*
 * Checked exception whose four constructors mirror those of Exception, passing message and cause
 * through unchanged.
 */
package ch.fst.hector.config.exceptions;

public class DuplicateConfigNameException extends Exception {

	private static final long serialVersionUID = 1L;

	public DuplicateConfigNameException() {
	}

	public DuplicateConfigNameException(String message) {
		super(message);
	}

	public DuplicateConfigNameException(Throwable cause) {
		super(cause);
	}

	/**
	 * Keeps the given message rather than deriving one from the cause.
	 */
	public DuplicateConfigNameException(String message, Throwable cause) {
		super(message, cause);
	}

}
