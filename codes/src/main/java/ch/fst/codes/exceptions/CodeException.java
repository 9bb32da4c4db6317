/*
 * Base exception of the code based memory, passing an optional message and cause unchanged to
 * HectorException.
 */
package ch.fst.codes.exceptions;

import ch.fst.hector.HectorException;

/**
 * Generic error of the code based memory.
 */
public class CodeException extends HectorException {

	private static final long serialVersionUID = 1L;

	public CodeException() {
		super();
	}

	public CodeException(String message) {
		super(message);
	}

	public CodeException(Throwable exception) {
		super(exception);
	}

	public CodeException(String message, Throwable exception) {
		super(message, exception);
	}

}
