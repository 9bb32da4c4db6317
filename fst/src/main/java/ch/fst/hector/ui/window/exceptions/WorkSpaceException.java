/*
 * Checked exception for workspace failures and base of ModuleRemovalException; its constructors
 * pass message and cause straight to Exception.
 */
package ch.fst.hector.ui.window.exceptions;

public class WorkSpaceException extends Exception
{

	private static final long serialVersionUID = 1L;

	public WorkSpaceException()
	{
		super();
	}

	public WorkSpaceException(String message)
	{
		super(message);
	}

	public WorkSpaceException(Throwable exception)
	{
		super(exception);
	}

	public WorkSpaceException(String message, Throwable exception)
	{
		super(message, exception);
	}

}
