/*
 * Adds a separate DictionaryException subclass for catch clauses; its constructors hold no extra
 * state and hand message and cause straight up.
 */
package ch.fst.wordpredictor.exceptions;

public class NotLoadedDictionaryException extends DictionaryException {

	private static final long serialVersionUID = 1L;

	public NotLoadedDictionaryException() {
		super();
	}

	public NotLoadedDictionaryException(String message) {
		super(message);
	}

	public NotLoadedDictionaryException(Throwable e) {
		super(e);
	}

	public NotLoadedDictionaryException(String message, Throwable cause) {
		super(message, cause);
	}

}
