/*
 * Checked exception declared by the ModuleConfig constructors and the PositionableConfig getters;
 * each constructor hands its arguments straight to Exception.
 */
package ch.fst.hector.config.exceptions;

/**
 * Exception for all kinds of loading problems.
 *
 */
public class ConfigLoadingException extends Exception {

	private static final long serialVersionUID = 1L;

	public ConfigLoadingException() {
	}

	public ConfigLoadingException(String message) {
		super(message);
	}

	/**
	 * Exception then takes cause.toString() as the message, or null for a null cause.
	 */
	public ConfigLoadingException(Throwable cause) {
		super(cause);
	}

	public ConfigLoadingException(String message, Throwable cause) {
		super(message, cause);
	}

}
