/*
 * A ModuleException subtype whose four constructors pass the message and cause unchanged to
 * ModuleException, so callers can catch this failure on its own.
 */
package ch.fst.hector.module.exceptions;

public class IncompatibleModuleException extends ModuleException {
	
	private static final long serialVersionUID = 1L;

	public IncompatibleModuleException() {
		super();
	}

	public IncompatibleModuleException(String message) {
		super(message);
	}

	public IncompatibleModuleException(Throwable exception) {
		super(exception);
	}

	public IncompatibleModuleException(String message, Throwable exception) {
		super(message, exception);
	}

}
