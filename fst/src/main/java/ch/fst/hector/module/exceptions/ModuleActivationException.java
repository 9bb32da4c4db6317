/*
 * A ModuleException subtype whose four constructors pass the message and cause unchanged to
 * ModuleException, so callers can catch this case separately.
 */
package ch.fst.hector.module.exceptions;

public class ModuleActivationException extends ModuleException {
	
	private static final long serialVersionUID = 1L;

	public ModuleActivationException() {
		super();
	}

	public ModuleActivationException(String message) {
		super(message);
	}

	public ModuleActivationException(Throwable exception) {
		super(exception);
	}

	public ModuleActivationException(String message, Throwable exception) {
		super(message, exception);
	}

}
