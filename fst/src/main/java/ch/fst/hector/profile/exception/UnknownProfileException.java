/*
 * Signals a profile error that differs only by type: it adds no state, and its four constructors
 * pass an optional message and cause straight to ProfileException.
 */
package ch.fst.hector.profile.exception;

public class UnknownProfileException extends ProfileException {

	private static final long serialVersionUID = 1L;

	public UnknownProfileException() {
		super();
	}

	public UnknownProfileException(String message) {
		super(message);
	}

	public UnknownProfileException(Throwable exception) {
		super(exception);
	}

	public UnknownProfileException(String message, Throwable exception) {
		super(message, exception);
	}

}
