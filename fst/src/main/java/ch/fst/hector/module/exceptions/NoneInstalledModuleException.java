/*
 * A ModuleException subtype whose four constructors pass the message and cause unchanged to
 * ModuleException, so callers can catch this failure on its own.
 */
package ch.fst.hector.module.exceptions;

public class NoneInstalledModuleException extends ModuleException {
	
	private static final long serialVersionUID = 1L;

	public NoneInstalledModuleException() {
		super();
	}

	public NoneInstalledModuleException(String message) {
		super(message);
	}

	public NoneInstalledModuleException(Throwable exception) {
		super(exception);
	}

	public NoneInstalledModuleException(String message, Throwable exception) {
		super(message, exception);
	}

}
