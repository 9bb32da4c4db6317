/*
 * Provides a distinct DictionaryException subtype; every constructor simply relays its arguments
 * to the parent class.
 */
package ch.fst.wordpredictor.exceptions;

public class WrongFormatDictionaryException extends DictionaryException {


	private static final long serialVersionUID = 1L;

	public WrongFormatDictionaryException() {
		super();
	}

	public WrongFormatDictionaryException(String message) {
		super(message);
	}

	public WrongFormatDictionaryException(Throwable e) {
		super(e);
	}

	/**
	 * Keeps the underlying failure as the cause, so its stack trace remains reachable through
	 * getCause.
	 */
	public WrongFormatDictionaryException(String message, Throwable cause) {
		super(message, cause);
	}

}
