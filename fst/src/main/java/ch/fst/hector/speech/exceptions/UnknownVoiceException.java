package ch.fst.hector.speech.exceptions;

/**
 * Thrown when the TTS (text-to-speech) engine cannot find the specified voice.
 */
public class UnknownVoiceException extends SpeechException {
	/**
	 * Subclass of SpeechException. A catch block for this type must come before one for
	 * SpeechException, or Java rejects it as unreachable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Empty constructor.
	 */
	public UnknownVoiceException() {
		super();
	}

	/**
	 * Constructor with a message.
	 * 
	 * @param message
	 *            The message included in the exception.
	 */
	public UnknownVoiceException(final String message) {
		super(message);
	}

	/**
	 * Constructor built from the cause of this exception.
	 * 
	 * @param exception
	 *            The cause of this exception.
	 */
	public UnknownVoiceException(final Throwable exception) {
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
	public UnknownVoiceException(final String message, final Throwable exception) {
		super(message, exception);
	}
}
