/*
 * Checked exception adding nothing beyond Exception; callers must handle or declare it.
 */
package ch.fst.buttonsbar.exceptions;

public class EmptyButtonException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Both message and cause stay null here.
	 */
	public EmptyButtonException() {
		super();
	}
	
	public EmptyButtonException(String message) {
		super(message);
	}
	
	public EmptyButtonException(Throwable exception) {
		super(exception);
	}
	
	public EmptyButtonException(String message, Throwable exception) {
		super(message, exception);
	}
}
