/*
 * Exception type extending CodeException, offering no-argument, message, cause and
 * message-plus-cause constructors that pass straight to the superclass.
 */
package ch.fst.codes.exceptions;

public class EmptyCodeException extends CodeException {
		private static final long serialVersionUID = 1L;
		public EmptyCodeException() {}
		public EmptyCodeException(String message) {
			super(message);
		}
	    public EmptyCodeException(Throwable exception) {
			super(exception);
		}
	    public EmptyCodeException(String message, Throwable exception) {
	    	super(message, exception);
	    }    
}
