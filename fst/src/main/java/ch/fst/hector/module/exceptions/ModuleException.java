/*
 * Module error type whose four constructors pass an optional message and cause unchanged to
 * HectorException, so a handler for HectorException also catches it.
 */
package ch.fst.hector.module.exceptions;

import ch.fst.hector.HectorException;

/**
 * Generic error of a module: loading, activation or desactivation.
 */
public class ModuleException extends HectorException {

	private static final long serialVersionUID = 1L;

	public ModuleException() {
		super();
	}

	public ModuleException(String message) {
		super(message);
	}

	public ModuleException(Throwable exception) {
		super(exception);
	}

	public ModuleException(String message, Throwable exception) {
		super(message, exception);
	}

}
