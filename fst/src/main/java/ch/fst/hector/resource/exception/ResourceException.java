package ch.fst.hector.resource.exception;

import ch.fst.hector.HectorException;

/**
 * Generic error while accessing a resource. It is not an IOException: callers catch both apart.
 */
public class ResourceException extends HectorException {

	private static final long serialVersionUID = 1L;

	public ResourceException() {
		super();
	}

	public ResourceException(String message) {
		super(message);
	}

	public ResourceException(Throwable exception) {
		super(exception);
	}

	public ResourceException(String message, Throwable exception) {
		super(message, exception);
	}

}
