/*
 * Narrows ResourceException to a resource that does not exist, so a handler for ResourceException
 * also catches it; the constructors pass message and cause up unchanged.
 */
package ch.fst.hector.resource.exception;

/**
 * The requested resource does not exist.
 */
public class ResourceNotFoundException extends ResourceException {

	private static final long serialVersionUID = 1L;

	public ResourceNotFoundException() {
		super();
	}

	public ResourceNotFoundException(String message) {
		super(message);
	}

	public ResourceNotFoundException(Throwable exception) {
		super(exception);
	}

	public ResourceNotFoundException(String message, Throwable exception) {
		super(message, exception);
	}

}
