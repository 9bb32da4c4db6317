/*
 * Checked by type only: it adds no state, and its four constructors hand an optional message and
 * cause straight to ResourceException without change.
 */
package ch.fst.hector.resource.exception;

public class ResourceNotWritableException extends ResourceException {

	private static final long serialVersionUID = 1L;

	public ResourceNotWritableException() {
		super();
	}

	public ResourceNotWritableException(String message) {
		super(message);
	}

	public ResourceNotWritableException(Throwable exception) {
		super(exception);
	}

	public ResourceNotWritableException(String message, Throwable exception) {
		super(message, exception);
	}

}
