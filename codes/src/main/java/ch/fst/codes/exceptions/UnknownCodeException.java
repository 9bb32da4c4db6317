package ch.fst.codes.exceptions;

/**
 * The UnknownCodeException is thrown when trying to access a code that doesn't exist.
 * 
 */
public class UnknownCodeException extends CodeException {
		private static final long serialVersionUID = 1L;
		public UnknownCodeException() {}
		public UnknownCodeException(String message) {
			super(message);
		}
	    public UnknownCodeException(Throwable exception) {
			super(exception);
		}
	    /**
	     * CodesSet passes the lower-cased key as the message and the UnknownNodeException as the
	     * cause.
	     */
	    public UnknownCodeException(String message, Throwable exception) {
	    	super(message, exception);
	    }    
}
