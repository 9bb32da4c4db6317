/*
 * Checked exception, a WorkSpaceException subtype, for a failure while removing a module; its four
 * constructors pass the message and cause to the superclass.
 */
package ch.fst.hector.ui.window.exceptions;

public class ModuleRemovalException extends WorkSpaceException
{

	private static final long	serialVersionUID	= 1L;

	public ModuleRemovalException()
	{
		super();
	}

	public ModuleRemovalException(String message)
	{
		super(message);
	}

	public ModuleRemovalException(Throwable exception)
	{
		super(exception);
	}

	public ModuleRemovalException(String message, Throwable exception)
	{
		super(message, exception);
	}

}
