package ch.fst.hector.event;

import ch.fst.hector.Utils;
import ch.fst.hector.event.data.ActionData;
import ch.fst.hector.event.data.EventData;
import ch.fst.hector.localization.NamedEntity;

import java.lang.reflect.Method;
import java.util.Hashtable;

import org.apache.log4j.Logger;

/**
 * Abstract base class for all event capable modules.
 * Implements registration of public actions, providing at the same time
 * automatic actions mapping to methods.
 */
public abstract class Actor extends NamedEntity implements EventAware{
	private static Logger logger = Logger.getLogger(Actor.class);
	/**
	 * Stored instead of a localized description for internal actions.
	 * EventsManager.registerActions compares against it to keep such actions out of the public
	 * list.
	 */
	public static String INTERNAL_MARKER = "internal";
	
	/** Table of registered actions. */
	private Hashtable<String, String> actions = new Hashtable<String, String>();

	/**
	 * Constructor
	 * @param name Internal name (in code)
	 */
	public Actor(String name) {
		super(name);
	}
	
	/**
	 * Registration method that must be implemented in subclasses to declare
	 * actions through the {@link #registerAction(String)} methods.
	 */
	protected abstract void registerActions();

	/**
	 * Method that must be implemented in subclasses to receive event data
	 * for which the receiver has registered
	 * using the {@link EventsManager}#bindReceiver().
	 */
	public abstract void receive(String senderName, EventData data);

	/**
	 * If data is of type {@link ActionData}, invokes the
	 * corresponding method for the current action. Otherwise forwards the data
	 * to the {@link #receive(String, EventData)} method.
	 * 
	 * @see ch.fst.hector.event.EventAware#receiveEvent(java.lang.String, ch.fst.hector.event.data.EventData)
	 */
	@Override
	public void receiveEvent(String senderName, EventData data) {
		// ActionData is always handled here and never reaches receive.
		if (data instanceof ActionData) {
			doAction((ActionData)data);
		} else {
			receive(senderName, data);
		}
	}
	
	/**
	 * Contains the actions for this object, with description texts as values.
	 * 
	 * @return The action list for this object instance.
	 */
	public Hashtable<String, String> getActions() {
		// Returns the table itself, not a copy, so changes made by callers affect dispatch.
		return actions;
	}

	/**
	 * Signals that an action needs to be executed - dispatch to the proper method.
	 * Unregistered actions are ignored.
	 * 
	 * @param actionData The action to execute.
	 */
	protected void doAction(ActionData actionData)
	{
		String action = actionData.getAction();
		if (actions.containsKey(action))
		{
			try {
				// Action methods are called with no arguments. Anything thrown during lookup or
				// invocation, including by the action method itself, is logged here and never
				// reaches the sender.
				Method actionMethod = getMethod(action);
				if (actionMethod != null)
				{
					actionMethod.invoke(this);
				}
			} catch (Throwable t) {
				Utils.logError(logger, t);
			}
		}
	}
	

	/**
	 * Returns the public no-argument method of this object named after the
	 * action. If the required method is not available,
	 * returns null rather than raising an exception.
	 * 
	 * @param s The action to map to a method.
	 * @return The Method or null if not available.
	 */
	protected Method getMethod(String s) {
		// Class.getMethod finds only public methods, inherited ones included. Any lookup failure
		// returns null after a debug log.
		try {
			// look in the child class
			return getClass().getMethod(s);
		} catch (Throwable t) {
			logger.debug(t);
		}
		return null;
	}

	/**
	 * Declares a public action supported by the current Actor instance.
	 * 
	 * @param action The action to dispatch in an "action received" method.
	 */
	protected void registerAction(String action) {
		registerAction(action, false);
	}

	/**
	 * Declares a supported action for the current Actor instance.
	 * 
	 * @param action The action to dispatch in an "action received" method.
	 * @param internal Declares if the action is internal
	 * or public (available from the outside).
	 */
	protected void registerAction(String action, boolean internal) {
		// An action is registered only if a matching public no-argument method exists. This means
		// doAction dispatches only names that resolved at registration.
		if (getMethod(action) != null) {
			// The description key is "actions/" plus the name, for example "actions/quit".
			// Registering the same name again overwrites the value.
			actions.put(action, internal ? INTERNAL_MARKER
					: getLocalizer().get("actions/" + action));
		} else {
			logger.error("This action '" + action + "' is not valid for current class.");
		}
	}

}
