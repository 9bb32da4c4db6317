/*
 * Signals a profile error that differs only by type: it adds no state, and each of its four
 * constructors passes an optional message and cause to ProfileException.
 */
package ch.fst.hector.profile.exception;

public class UnreachableProfileException extends ProfileException {

	private static final long serialVersionUID = 1L;

	public UnreachableProfileException() {
		super();
	}

	public UnreachableProfileException(String message) {
		super(message);
	}

	public UnreachableProfileException(Throwable exception) {
		super(exception);
	}

	public UnreachableProfileException(String message, Throwable exception) {
		super(message, exception);
	}

}
