package ch.fst.hector.speech.exceptions;

/**
 * General Speech Exception.
 */
public class SpeechException extends Exception {

	/**
	 * Checked base type for speech errors. Catching SpeechException also catches the
	 * thread-not-started and unknown-voice subclasses.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Empty constructor.
	 */
	public SpeechException() {
		super();
	}

	/**
	 * Constructor with a message.
	 * 
	 * @param message
	 *            The message included in the exception.
	 */
	public SpeechException(final String message) {
		super(message);
	}

	/**
	 * Constructor built from the cause of this exception.
	 * 
	 * @param exception
	 *            The cause of this exception.
	 */
	public SpeechException(final Throwable exception) {
		super(exception);
	}

	/**
	 * Constructor with a message and the exception that triggers this
	 * exception.
	 * 
	 * @param message
	 *            The message included in the exception.
	 * @param exception
	 *            The cause of this exception.
	 */
	public SpeechException(final String message, final Throwable exception) {
		super(message, exception);
	}
}
