/*
 * A checked exception that extends PrinterException, so a catch of PrinterException also catches
 * it. Each constructor hands its message and cause straight to the superclass.
 */
package ch.fst.textzone.exceptions;

public class NoneAvailablePrinterException extends PrinterException {
	/**
	 * Fixed serialization version, needed because Exception is Serializable.
	 */
	private static final long serialVersionUID = 1L;

	public NoneAvailablePrinterException() {
        super();
    }
	
	public NoneAvailablePrinterException(String message) {
        super(message);
    }
	
	public NoneAvailablePrinterException(Throwable exception) {
        super(exception);
    }
	
	public NoneAvailablePrinterException(String message, Throwable exception) {
        super(message, exception);
    }
}
