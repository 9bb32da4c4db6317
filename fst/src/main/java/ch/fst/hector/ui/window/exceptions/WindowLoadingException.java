/*
 * Checked exception for a failure while loading a window; its four constructors pass the optional
 * message and cause straight to Exception.
 */
package ch.fst.hector.ui.window.exceptions;

public class WindowLoadingException extends Exception
{

	private static final long	serialVersionUID	= 1L;

	public WindowLoadingException()
	{
		super();
	}

	public WindowLoadingException(String message)
	{
		super(message);
	}

	public WindowLoadingException(Throwable exception)
	{
		super(exception);
	}

	public WindowLoadingException(String message, Throwable exception)
	{
		super(message, exception);
	}
}
