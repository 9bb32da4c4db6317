/*
 * A ModuleException subtype whose four constructors pass the message and cause unchanged to
 * ModuleException, so callers can catch this case separately.
 */
package ch.fst.hector.module.exceptions;

public class UnknownModuleException extends ModuleException {
	
	private static final long serialVersionUID = 1L;

	public UnknownModuleException() {
		super();
	}

	public UnknownModuleException(String message) {
		super(message);
	}

	public UnknownModuleException(Throwable exception) {
		super(exception);
	}

	public UnknownModuleException(String message, Throwable exception) {
		super(message, exception);
	}

}
