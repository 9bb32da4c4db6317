/*
 * A ModuleException subtype whose four constructors pass the message and cause unchanged to
 * ModuleException, so callers can catch this case separately.
 */
package ch.fst.hector.module.exceptions;

public class NotLoadedModuleException extends ModuleException {
	
	private static final long serialVersionUID = 1L;

	public NotLoadedModuleException() {
		super();
	}

	public NotLoadedModuleException(String message) {
		super(message);
	}

	public NotLoadedModuleException(Throwable exception) {
		super(exception);
	}

	public NotLoadedModuleException(String message, Throwable exception) {
		super(message, exception);
	}

}
