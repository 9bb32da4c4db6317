/*
 * Checked exception distinct by type only: it adds no state, and its four constructors hand an
 * optional message and cause to Exception.
 */
package ch.fst.hector.sound;

public class SoundNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	public SoundNotFoundException() {
		super();
	}

	public SoundNotFoundException(String message) {
		super(message);
	}

	public SoundNotFoundException(Throwable exception) {
		super(exception);
	}

	public SoundNotFoundException(String message, Throwable exception) {
		super(message, exception);
	}

}
