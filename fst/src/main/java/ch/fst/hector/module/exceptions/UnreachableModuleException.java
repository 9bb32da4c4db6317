/*
 * A ModuleException subtype whose four constructors pass the message and cause unchanged to
 * ModuleException, so callers can catch this failure on its own.
 */
package ch.fst.hector.module.exceptions;

public class UnreachableModuleException extends ModuleException {
	
	private static final long serialVersionUID = 1L;

	public UnreachableModuleException() {
		super();
	}

	public UnreachableModuleException(String message) {
		super(message);
	}

	public UnreachableModuleException(Throwable exception) {
		super(exception);
	}

	public UnreachableModuleException(String message, Throwable exception) {
		super(message, exception);
	}

}
