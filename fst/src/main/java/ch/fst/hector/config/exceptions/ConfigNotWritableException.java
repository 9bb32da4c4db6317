/*
 * Checked exception with the same four constructors as Exception, each passing its arguments
 * through unchanged.
 */
package ch.fst.hector.config.exceptions;

/**
 * Exception thrown if a configuration does not support writing.
 * 
 */
public class ConfigNotWritableException extends Exception {

	/**
	 * A fixed version id keeps serialized instances readable as long as the class fields stay the
	 * same.
	 */
	private static final long serialVersionUID = 1L;

	public ConfigNotWritableException() {
	}

	public ConfigNotWritableException(String message) {
		super(message);
	}

	public ConfigNotWritableException(Throwable cause) {
		super(cause);
	}

	public ConfigNotWritableException(String message, Throwable cause) {
		super(message, cause);
	}

}
