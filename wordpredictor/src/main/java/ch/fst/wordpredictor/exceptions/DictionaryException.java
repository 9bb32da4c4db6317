/*
 * Dictionary error of the word predictor; its four constructors pass an optional message and cause
 * straight to HectorException.
 */
package ch.fst.wordpredictor.exceptions;

import ch.fst.hector.HectorException;

/**
 * Generic error of a dictionary of the word predictor.
 */
public class DictionaryException extends HectorException {

	private static final long serialVersionUID = 1L;

	public DictionaryException() {
		super();
	}

	public DictionaryException(String message) {
		super(message);
	}

	public DictionaryException(Throwable exception) {
		super(exception);
	}

	public DictionaryException(String message, Throwable exception) {
		super(message, exception);
	}

}
