/*
 * Checked exception with no state of its own; callers must catch or declare it.
 */
package ch.fst.buttonsbar.exceptions;

public class ButtonPositionLoadingException extends Exception {

	private static final long serialVersionUID = 1L;

	public ButtonPositionLoadingException() {
		super();
	}
	
	public ButtonPositionLoadingException(String message) {
		super(message);
	}
	
	/**
	 * Message becomes the cause's toString, or null for a null cause.
	 */
	public ButtonPositionLoadingException(Throwable exception) {
		super(exception);
	}
	
	public ButtonPositionLoadingException(String message, Throwable exception) {
		super(message, exception);
	}
}
