/*
 * Checked exception with no added fields; every constructor just forwards its arguments to
 * Exception.
 */
package ch.fst.buttonsbar.exceptions;

public class ButtonPositionStoringException extends Exception {

	/**
	 * Explicit id, so serialization does not compute one from the class shape.
	 */
	private static final long serialVersionUID = 1L;

	public ButtonPositionStoringException() {
		super();
	}
	
	public ButtonPositionStoringException(String message) {
		super(message);
	}
	
	public ButtonPositionStoringException(Throwable exception) {
		super(exception);
	}
	
	public ButtonPositionStoringException(String message, Throwable exception) {
		super(message, exception);
	}
}
