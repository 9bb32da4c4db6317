package ch.fst.codes.exceptions;

/**
 * The DuplicateCodeException is thrown when trying to add a code that already exists.
 * 
 */
public class DuplicateCodeException extends CodeException {
		private static final long serialVersionUID = 1L;
		public DuplicateCodeException() {}
		/**
		 * addCode passes the rejected code as the message, in the case the caller gave.
		 */
		public DuplicateCodeException(String message) {
			super(message);
		}
	    public DuplicateCodeException(Throwable exception) {
			super(exception);
		}
	    public DuplicateCodeException(String message, Throwable exception) {
	    	super(message, exception);
	    }   
}
