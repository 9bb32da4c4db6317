package ch.fst.hector.config.exceptions;

/**
 * Exception to be thrown for all kinds of problems related to accesses on wrong
 * nodes, e.g. an inapropriate getter for a node was used.
 * 
 */
public class WrongNodeException extends Exception {

	/**
	 * A fixed serialization id keeps instances readable across rebuilds, as for the other config
	 * exceptions.
	 */
	private static final long serialVersionUID = 1L;

	public WrongNodeException() {
	}

	public WrongNodeException(String message) {
		super(message);
	}

	public WrongNodeException(Throwable cause) {
		super(cause);
	}

	public WrongNodeException(String message, Throwable cause) {
		super(message, cause);
	}

}
