/*
 * Signals a profile error that differs only by type: it adds no state, and its four constructors
 * pass an optional message and cause straight to ProfileException.
 */
package ch.fst.hector.profile.exception;

public class ProfileRemovalException extends ProfileException {

	private static final long serialVersionUID = 1L;

	public ProfileRemovalException() {
		super();
	}

	public ProfileRemovalException(String message) {
		super(message);
	}

	public ProfileRemovalException(Throwable exception) {
		super(exception);
	}

	public ProfileRemovalException(String message, Throwable exception) {
		super(message, exception);
	}

}
