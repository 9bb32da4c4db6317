/*
 * Defines one more DictionaryException subtype whose four constructors delegate directly to the
 * matching superclass constructors.
 */
package ch.fst.wordpredictor.exceptions;

public class NotSortedDictionaryException extends DictionaryException {

	/**
	 * Fixed id keeps serialized instances compatible instead of deriving one from the class shape.
	 */
	private static final long serialVersionUID = 1L;

	public NotSortedDictionaryException() {
		super();
	}

	public NotSortedDictionaryException(String message) {
		super(message);
	}

	public NotSortedDictionaryException(Throwable e) {
		super(e);
	}

	public NotSortedDictionaryException(String message, Throwable cause) {
		super(message, cause);
	}

}
