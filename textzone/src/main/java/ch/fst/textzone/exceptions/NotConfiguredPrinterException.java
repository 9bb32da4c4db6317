/*
 * A checked subtype of PrinterException, so methods that throw it must declare it or
 * PrinterException. Its four constructors mirror the superclass and add no state.
 */
package ch.fst.textzone.exceptions;

public class NotConfiguredPrinterException extends PrinterException {
	/**
	 * Fixed serialization version, needed because Exception is Serializable.
	 */
	private static final long serialVersionUID = 1L;

	public NotConfiguredPrinterException() {
        super();
    }
	
	public NotConfiguredPrinterException(String message) {
        super(message);
    }
	
	public NotConfiguredPrinterException(Throwable exception) {
        super(exception);
    }
	
	public NotConfiguredPrinterException(String message, Throwable exception) {
        super(message, exception);
    }
}
