/*
 * Checked exception for a failure while storing a window; its four constructors pass the optional
 * message and cause straight to Exception.
 */
package ch.fst.hector.ui.window.exceptions;

public class WindowStoringException extends Exception
{
	private static final long	serialVersionUID	= 1L;

	public WindowStoringException()
	{
		super();
	}

	public WindowStoringException(String message)
	{
		super(message);
	}

	public WindowStoringException(Throwable exception)
	{
		super(exception);
	}

	public WindowStoringException(String message, Throwable exception)
	{
		super(message, exception);
	}
}
