/*
 * A checked exception that extends PrinterException, and its constructors forward unchanged.
 * Callers can catch it apart from the sibling printer exceptions, or catch them all together.
 */
package ch.fst.textzone.exceptions;

public class NotAvailablePrinterException extends PrinterException {
	/**
	 * Fixed serialization version, needed because Exception is Serializable.
	 */
	private static final long serialVersionUID = 1L;

	public NotAvailablePrinterException() {
        super();
    }
	
	public NotAvailablePrinterException(String message) {
        super(message);
    }
	
	public NotAvailablePrinterException(Throwable exception) {
        super(exception);
    }
	
	public NotAvailablePrinterException(String message, Throwable exception) {
        super(message, exception);
    }
}
