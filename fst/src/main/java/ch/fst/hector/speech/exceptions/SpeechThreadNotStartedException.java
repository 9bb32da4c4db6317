package ch.fst.hector.speech.exceptions;

/**
 * Thrown when a TTS (text-to-speech) engine is used before its thread has been
 * started.
 */
public class SpeechThreadNotStartedException extends SpeechException {
	/**
	 * Subclass of SpeechException, so a catch of the base type also catches this. Catch it first
	 * when a speech engine thread that has not started needs handling apart from other speech
	 * errors.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Empty Constructor.
	 */
	public SpeechThreadNotStartedException() {
		super();
	}

	/**
	 * Constructor with a message.
	 * 
	 * @param message
	 *            The message included in the exception.
	 */
	public SpeechThreadNotStartedException(final String message) {
		super(message);
	}

	/**
	 * Constructor built from the cause of this exception.
	 * 
	 * @param exception
	 *            The cause of this exception.
	 */
	public SpeechThreadNotStartedException(final Throwable exception) {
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
	public SpeechThreadNotStartedException(final String message,
			final Throwable exception) {
		super(message, exception);
	}
}
