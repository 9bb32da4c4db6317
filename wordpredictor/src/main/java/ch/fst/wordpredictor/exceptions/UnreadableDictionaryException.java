/*
 * Defines a DictionaryException subtype that only forwards message and cause to its parent.
 */
package ch.fst.wordpredictor.exceptions;

public class UnreadableDictionaryException extends DictionaryException {

	/**
	 * Constant id so Java serialization does not compute a new one from the class shape.
	 */
	private static final long serialVersionUID = 1L;

	public UnreadableDictionaryException() {
		super();
	}

	public UnreadableDictionaryException(String message) {
		super(message);
	}

	public UnreadableDictionaryException(Throwable e) {
		super(e);
	}

	public UnreadableDictionaryException(String message, Throwable cause) {
		super(message, cause);
	}

}
