/*
 * Signals a profile error that differs only by type: it adds no state, and its four constructors
 * pass an optional message and cause straight to ProfileException.
 */
package ch.fst.hector.profile.exception;

public class DuplicateProfileException extends ProfileException {

	private static final long serialVersionUID = 1L;

	public DuplicateProfileException() {
		super();
	}

	public DuplicateProfileException(String message) {
		super(message);
	}

	public DuplicateProfileException(Throwable exception) {
		super(exception);
	}

	public DuplicateProfileException(String message, Throwable exception) {
		super(message, exception);
	}

}
