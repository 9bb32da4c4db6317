/*
 * Checked exception type that callers can catch apart from others; it adds no behavior to
 * Exception.
 */
package ch.fst.buttonsbar.exceptions;

public class DuplicateButtonException extends Exception {

	private static final long serialVersionUID = 1L;

	public DuplicateButtonException() {
		super();
	}
	
	public DuplicateButtonException(String message) {
		super(message);
	}
	
	public DuplicateButtonException(Throwable exception) {
		super(exception);
	}
	
	/**
	 * Keeps the given message and records the cause.
	 */
	public DuplicateButtonException(String message, Throwable exception) {
		super(message, exception);
	}
}
