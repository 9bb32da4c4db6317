/*
 * Checked UpdaterException subclass for a platform mismatch; its constructors only forward message
 * and cause, so a catch of UpdaterException also handles it.
 */
package ch.fst.hector.update.exceptions;

public class WrongPlatformUpdaterException extends UpdaterException {

	private static final long serialVersionUID = 1L;
	
	public WrongPlatformUpdaterException() {
		super();
	}
	
	public WrongPlatformUpdaterException(String message) {
		super(message);
	}
	
	public WrongPlatformUpdaterException(Throwable cause) {
		super(cause);
	}
	
	public WrongPlatformUpdaterException(String message, Throwable cause) {
		super(message, cause);
	}

}
