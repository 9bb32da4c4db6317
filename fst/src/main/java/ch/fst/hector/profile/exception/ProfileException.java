/*
 * Profile handling error whose four constructors pass an optional message and cause unchanged to
 * HectorException, so a handler for HectorException also catches it.
 */
package ch.fst.hector.profile.exception;

import ch.fst.hector.HectorException;

/**
 * Generic error of the profiles management.
 */
public class ProfileException extends HectorException {

	private static final long serialVersionUID = 1L;

	public ProfileException() {
		super();
	}

	public ProfileException(String message) {
		super(message);
	}

	public ProfileException(Throwable exception) {
		super(exception);
	}

	public ProfileException(String message, Throwable exception) {
		super(message, exception);
	}

}
