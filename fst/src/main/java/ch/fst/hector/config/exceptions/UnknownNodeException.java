package ch.fst.hector.config.exceptions;

/**
 * Exception to be thrown for all kinds of problems related to accesses on
 * unknown nodes, i.e. non existing nodes.
 * 
 */
public class UnknownNodeException extends Exception {

	/**
	 * A fixed serialization id keeps instances readable across rebuilds, as for the other config
	 * exceptions.
	 */
	private static final long serialVersionUID = 1L;

	public UnknownNodeException() {
	}

	public UnknownNodeException(String message) {
		super(message);
	}

	public UnknownNodeException(Throwable cause) {
		super(cause);
	}

	public UnknownNodeException(String message, Throwable cause) {
		super(message, cause);
	}

}
