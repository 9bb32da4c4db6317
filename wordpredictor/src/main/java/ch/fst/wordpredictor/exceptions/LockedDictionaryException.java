/*
 * Gives callers a DictionaryException subtype they can catch on its own; each constructor passes
 * its arguments unchanged to the superclass.
 */
package ch.fst.wordpredictor.exceptions;

public class LockedDictionaryException extends DictionaryException {


	private static final long serialVersionUID = 1L;

	public LockedDictionaryException() {
		super();
	}

	public LockedDictionaryException(String message) {
		super(message);
	}

	public LockedDictionaryException(Throwable e) {
		super(e);
	}

	public LockedDictionaryException(String message, Throwable cause) {
		super(message, cause);
	}

}
