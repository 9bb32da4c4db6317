/*
 * Checked exception for application errors; each constructor passes its message and/or cause
 * straight to Exception.
 */
package ch.fst.hector;

/*
 * Generic checked exception of the application
 */
public class HectorException extends Exception {

	private static final long serialVersionUID = 1L;

	public HectorException() {
		super();
	}

	public HectorException(String message) {
		super(message);
	}

	public HectorException(Throwable exception) {
		super(exception);
	}

	public HectorException(String message, Throwable exception) {
		super(message, exception);
	}

}
