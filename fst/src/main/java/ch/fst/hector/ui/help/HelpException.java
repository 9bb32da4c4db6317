/*
 * Checked exception for help failures, built with a message, a cause, both or neither.
 */
package ch.fst.hector.ui.help;

public class HelpException extends Exception {
	private static final long serialVersionUID = 1L;

	public HelpException() {

	}

	public HelpException(String message) {
		super(message);
	}

	public HelpException(Throwable exception) {
		super(exception);
	}

	public HelpException(String message, Throwable exception) {
		super(message, exception);
	}
}
