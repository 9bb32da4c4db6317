/*
 * Checked exception declared by the PositionableConfig setters; its constructors pass their
 * arguments straight to Exception.
 */
package ch.fst.hector.config.exceptions;

/**
 * Exception for all kinds of storing problems.
 * 
 */
public class ConfigStoringException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Leaves both the message and the cause null.
	 */
	public ConfigStoringException() {
	}

	public ConfigStoringException(String message) {
		super(message);
	}

	public ConfigStoringException(Throwable cause) {
		super(cause);
	}

	public ConfigStoringException(String message, Throwable cause) {
		super(message, cause);
	}

}
