package ch.fst.hector.localization;

import ch.fst.hector.config.exceptions.ConfigLoadingException;

/**
 * The LocalizerException occurs when a problem with the Localizer occurs, i.e. not possible
 * to load localization file
 */
public class LocalizerException extends ConfigLoadingException {
	/**
	 * Being a ConfigLoadingException, it is caught by any handler for that type. The fixed number
	 * versions its serialized form.
	 */
	private static final long serialVersionUID = 1L;

//================================================================================================================================================
// constructors
//================================================================================================================================================
	public LocalizerException() {
	}

	public LocalizerException(String message) {
		super(message);
	}

	public LocalizerException(Throwable cause) {
		super(cause);
	}

	public LocalizerException(String message, Throwable cause) {
		super(message, cause);
	}
}
