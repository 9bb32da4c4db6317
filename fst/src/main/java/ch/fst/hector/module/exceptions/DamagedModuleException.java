/*
 * A ModuleException subtype whose four constructors pass the message and cause unchanged to
 * ModuleException, so callers can catch this case on its own.
 */
package ch.fst.hector.module.exceptions;

public class DamagedModuleException extends ModuleException {
	
	private static final long serialVersionUID = 1L;

	public DamagedModuleException() {
		super();
	}

	public DamagedModuleException(String message) {
		super(message);
	}

	public DamagedModuleException(Throwable exception) {
		super(exception);
	}

	public DamagedModuleException(String message, Throwable exception) {
		super(message, exception);
	}

}
