/*
 * A ModuleException subtype whose four constructors pass the message and cause unchanged to
 * ModuleException, so callers can catch this failure on its own.
 */
package ch.fst.hector.module.exceptions;

public class ModuleDesactivationException extends ModuleException {
	
	private static final long serialVersionUID = 1L;

	public ModuleDesactivationException() {
		super();
	}

	public ModuleDesactivationException(String message) {
		super(message);
	}

	public ModuleDesactivationException(Throwable exception) {
		super(exception);
	}

	public ModuleDesactivationException(String message, Throwable exception) {
		super(message, exception);
	}

}
