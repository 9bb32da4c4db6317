/*
 * Checked exception distinct by type only: it adds no state, and its four constructors hand an
 * optional message and cause straight to Exception.
 */
package ch.fst.hector.resource.exception;

public class ResourcesManagerException extends Exception {

	private static final long serialVersionUID = 1L;

	public ResourcesManagerException() {
		super();
	}

	public ResourcesManagerException(String message) {
		super(message);
	}

	public ResourcesManagerException(Throwable exception) {
		super(exception);
	}

	public ResourcesManagerException(String message, Throwable exception) {
		super(message, exception);
	}

}
