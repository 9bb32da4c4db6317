/*
 * Checked exception raised when an event asks for an action that is not known; its four
 * constructors hand the message and cause straight to Exception.
 */
package ch.fst.hector.event.exceptions;

/**
 * The UnknownActionException occures when an event attempts to trigger an unknown action
 */
public class UnknownActionException extends Exception {
	/**
	 * Fixed serialization version for this Serializable exception.
	 */
	private static final long serialVersionUID = 1L;

//================================================================================================================================================
// constructors
//================================================================================================================================================
	public UnknownActionException() {
	}

	public UnknownActionException(String message) {
		super(message);
	}

	public UnknownActionException(Throwable cause) {
		super(cause);
	}

	public UnknownActionException(String message, Throwable cause) {
		super(message, cause);
	}
}
