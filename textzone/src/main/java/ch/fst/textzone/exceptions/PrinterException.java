/*
 * The common checked base for the three printer exceptions. Extending Exception rather than
 * RuntimeException forces callers to catch or declare it.
 */
package ch.fst.textzone.exceptions;

public class PrinterException extends Exception {
	/**
	 * Subclasses each declare their own version value as well.
	 */
	private static final long serialVersionUID = 1L;

	public PrinterException() {
        super();
    }
	
	public PrinterException(String message) {
        super(message);
    }
	
	public PrinterException(Throwable exception) {
        super(exception);
    }
	
	public PrinterException(String message, Throwable exception) {
        super(message, exception);
    }
}
