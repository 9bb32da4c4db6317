package ch.fst.hector.event;

import ch.fst.hector.Hector;
import ch.fst.hector.Utils;
import ch.fst.hector.event.data.ActionData;
import ch.fst.hector.event.data.EventData;
import ch.fst.hector.event.data.SynchronisationData;
import ch.fst.hector.event.exceptions.UnknownActionException;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * Static component allowing to decouple sending and
 * receiving of various structured data among the application.
 * Uses a registration process for all objects implementing the {@link EventAware}
 * interface. Bindings by sender and data type reduce the amount of received
 * data to be processed by individual receivers.
 * 
 */
public class EventsManager {
	
	static Logger logger = Logger.getLogger(EventsManager.class);
	
	/** The list of available receivers: registered EventAware objects. */
	private static Hashtable<String, EventAware> receivers;
	
	/** The list of available receivers: sender names, data types, classes. */
	private static Hashtable<String, Hashtable<Class, LinkedList<EventAware>>> receiversBindings;
	
	/** A cache to get back information about bindings given EventAware objects. */
	private static Hashtable<EventAware, LinkedList<LinkedList<EventAware>>> receiversCache;
	
	///////////////// Actions /////////////////
	
	/** Map to resolve a declared action to a list of actors names. */
	private static Hashtable<String, LinkedList<String>> registeredActions;
	
	/** List of public actions as defined by module developers. */
	private static Hashtable<String, String> publicActions;
	
	///////////////// Timeout /////////////////
	private static int idleTimeout; // in minutes
	/**
	 * A single thread, so timeout tasks run one at a time and never on the thread that sent the
	 * event.
	 */
	private static ScheduledExecutorService timeoutScheduler = Executors.newScheduledThreadPool(1);
	private static ScheduledFuture timeoutFuture;
	
	/**
	 * Must run before any other method, since every table is null until then. Calling it again
	 * drops all registrations, but it leaves the idle timeout and any scheduled task unchanged.
	 */
	public static void resetManager()
	{
		receivers = new Hashtable<String, EventAware>();
		receiversBindings = new Hashtable<String, Hashtable<Class,LinkedList<EventAware>>>();
		receiversCache= new Hashtable<EventAware, LinkedList<LinkedList<EventAware>>>();
		registeredActions = new Hashtable<String, LinkedList<String>>();
		publicActions = new Hashtable<String, String>();
	}
	
	/**
	 * Registers an {@link EventAware} object under its actor name, so that
	 * actions can be dispatched to it.
	 * 
	 * @param receiver The {@link EventAware} object to register.
	 */
	public static void registerActor(EventAware receiver)
	{
		// Keyed by actor name. A second actor with the same name replaces the first for action
		// dispatch.
		receivers.put(receiver.getActorName(), receiver);
	}

	/**
	 * Registers an {@link EventAware} object as a candidate receiver for data originating
	 * from a particular sender and only for a particular data type.
	 * 
	 * A sender identifies itself by a name.
	 * The dataType parameter specifies the exact class of data to be received.
	 * 
	 * @param senderName The identifier of the source sender object.
	 * @param receiver The {@link EventAware} object to register as a possible data
	 * receiver.
	 * @param dataTypeClass The class of data items to be received.
	 */
	@SuppressWarnings("unchecked")
	public static void bindReceiver(String senderName, EventAware receiver, Class dataTypeClass)
	{
		// Let's get to play with nested tables
		Hashtable<Class, LinkedList<EventAware>> senderMatchings;
		// The layout is sender name, then exact data class, then a receiver list. Binding the same
		// receiver twice for the same pair adds it twice, so it gets every such event twice.
		LinkedList<EventAware> receiversList;

		// Ensure that the sender has a bindings table
		if (!receiversBindings.containsKey(senderName)) {
			receiversBindings.put(senderName, new Hashtable<Class, LinkedList<EventAware>>());
		} 
		senderMatchings = receiversBindings.get(senderName);
		
		// if sender does not have yet this type, add it
		if (!senderMatchings.containsKey(dataTypeClass)) {
			senderMatchings.put(dataTypeClass, new LinkedList<EventAware>());
		}
		receiversList = senderMatchings.get(dataTypeClass);
		
		// register actual receiver
		receiversList.add(receiver);
		
		// update cache
		if (!receiversCache.containsKey(receiver))
		{
			receiversCache.put(receiver, new LinkedList<LinkedList<EventAware>>());
		}
		// The cache keeps one entry per bind, pointing at the list the receiver was added to. This
		// lets unbindReceiver remove it without scanning every sender.
		receiversCache.get(receiver).add(receiversList);
		
		if (logger.isDebugEnabled()) {
			logger.debug("Registered receiver: "+receiver.getActorName()+" for sender: "+ senderName +" and type "+dataTypeClass);
		}
	}

	/**
	 * Unregisters a data receiver from the list of possible receivers for a binding to
	 * a sender and data type. For the sake of speeding up this method,
	 * a hashtable cache of bindings for each {@link EventAware} receiver is used.
	 * 
	 * @param receiver The {@link EventAware} object to unregister as data receiver.
	 */
	public static void unbindReceiver(EventAware receiver)
	{
		// remove from main list
		receivers.remove(receiver.getActorName());
		
		// remove from links
		// no need to clean up the binding structure for the node for cache
		// since it will be used again anyway. 
		Iterator<LinkedList<EventAware>> i = receiversCache.get(receiver).iterator();
		// LinkedList.remove drops only the first occurrence. Because the cache holds one entry per
		// bind, a duplicate bind is undone once per entry. Precondition: the receiver was bound at
		// least once, otherwise the cache lookup yields null.
		while (i.hasNext()) {
		    i.next().remove(receiver);
		}
		
		// remove from cache
		receiversCache.remove(receiver);
		
		if (logger.isDebugEnabled()) {
			logger.debug("Unregistered receiver "+ receiver.getActorName());
		}
	}

	/**
	 * Register actions for an actor with action names as keys to be reused in
	 * later method calls.
	 * 
	 * @param actorName The actor invoking the method.
	 * @param actions A list of action IDs with the action names in values. Mainly used
	 * for building menus.
	 */
	public static void registerActions(String actorName, Hashtable<String, String> actions)
	{
		// Each action maps to every actor name that registered it, duplicates included. If several
		// actors declare the same public action, the last description wins.
		for (Enumeration<String> i = actions.keys(); i.hasMoreElements();)
		{
			String current = i.nextElement();
			if (!registeredActions.containsKey(current)) {
				registeredActions.put(current, new LinkedList<String>());
			}
			registeredActions.get(current).add(actorName);
			// register public actions
			if (!actions.get(current).equals(Actor.INTERNAL_MARKER)) {
				publicActions.put(current, actions.get(current));
			}
		}
	}

	/**
	 * Removes actions previously registered by the specified actor instance.
	 * 
	 * @param actorName The actor invoking the method.
	 * @param actions A hashtable of actions to unregister.
	 */
	public static void unregisterActions(String actorName, Hashtable<String, String> actions)
	{
		for (Enumeration<String> i = actions.keys(); i.hasMoreElements();)
		{
			String current = i.nextElement();
			// Precondition: each action was registered before. The public entry is removed even if
			// other actors still hold the action. The key stays in registeredActions with a
			// possibly empty list, so actionIsAvailable still returns true.
			registeredActions.get(current).remove(actorName);
			// unregister public actions
			publicActions.remove(current);
		}
	}
	
	/**
	 * Retrieve the public actions defined by module developers.
	 * Hashtable of action IDs with the action names in values.
	 */
	public static Hashtable<String, String> getPublicActions()
	{
		// Returns the live table, not a copy.
		return publicActions;
	}

	/**
	 * Checks if an action is available, i.e. it has been registered at least once.
	 * 
	 * @param action Name of the action (internal identifier).
	 * @return true if the action has been registered, false otherwise.
	 */
	public static boolean actionIsAvailable(String action)
	{
		return registeredActions.containsKey(action);
	}
	
	/**
	 * Send a broadcast event for synchronisation.
	 * 
	 * @param state Flag with the synch state (enter / quit).
	 * @param prioritary Priority flag of the synchronisation.
	 */
	public static void sendSynchronisationEvent(boolean state, boolean prioritary) {
		EventsManager.sendBroadcastEvent(new SynchronisationData(state, prioritary));
	}
	
	/**
	 * Send a broadcast event.
	 * 
	 * @param data {@link EventData} with the data to transfer.
	 */
	public static void sendBroadcastEvent(EventData data) {
		// Broadcasts are sent under Hector.NAME, so only receivers bound to that sender name and
		// to the exact data class receive them.
		EventsManager.sendEvent(Hector.NAME, data);
	}
	
	/**
	 * Sends the <code>data</code> object to the registered receivers for
	 * the data type and sender of the <code>data</code> object.
	 * Uses the actor name of the eventSender as its identifier.
	 * 
	 * @param eventSender The source object sending the data, usually "this".
	 * @param data The {@link EventData} to send.
	 */
	public static void sendEvent(EventAware eventSender, EventData data) {
		sendEvent(eventSender.getActorName(), data);
	}

	/**
	 * Sends the <code>data</code> object to the registered receivers for
	 * the data type and sender of the <code>data</code> object.
	 * 
	 * @param senderName The name of the object sending the data.
	 * @param data The {@link EventData} to send.
	 */
	public static void sendEvent(String senderName, EventData data) {
		if (logger.isDebugEnabled()) {
			logger.debug(senderName +" sending "+ data +" to:");
		}
		
		Hashtable<Class, LinkedList<EventAware>> senderBindings;
		LinkedList<EventAware> receiversSenderList;

		// if there are matching binding registered for the sender
		if (receiversBindings.containsKey(senderName))
		{
			// fetch binding for the sender
			senderBindings = receiversBindings.get(senderName);
			
			// get back list of possible receivers
			if (senderBindings.containsKey(data.getClass()))
			{
				// pass data to all possible receivers
				receiversSenderList = senderBindings.get(data.getClass());
				// Matching uses the exact runtime class, so a subclass of a bound type is not
				// delivered. Receivers are called one by one on the caller's thread, in bind
				// order.
				for (Iterator<EventAware> i = receiversSenderList.iterator(); i.hasNext();)
				{
					EventAware currentReceiver = i.next();
					if (logger.isDebugEnabled()) {
						logger.debug("  "+ currentReceiver.getActorName());
					}
					currentReceiver.receiveEvent(senderName, data);
				}
			}
		}
		else
		{
			if (logger.isDebugEnabled()) {
				logger.debug("  Nobody (no bindings found)");
			}
		}
		
		// Every send restarts the idle timer, even if nobody received the data.
		if (logger.isDebugEnabled()) {
			logger.debug(senderName +" finished sending "+ data.getClass().getSimpleName() +".");
		}
		
		// reset timeout after each event
		resetIdleTimeout();
	}

	/**
	 * Sends the named action to all actors that registered it.
	 * 
	 * @param action The action constant or name.
	 * @throws UnknownActionException Occurs if there's no declared action matching the
	 * specified action name, or if dispatching fails.
	 */
	public static void sendActionEvent(String action) throws UnknownActionException
	{
		try
		{
			if (logger.isDebugEnabled()) {
				logger.debug("Sending action '"+ action +"' to:");
			}
			
			// An unknown action gives a null list, so iterator() throws. That failure, a missing
			// actor name in receivers, or any exception from a receiver all surface as
			// UnknownActionException, and then the idle timer is not reset.
			LinkedList<String> actionReceivers = registeredActions.get(action);
			Iterator<String> i = actionReceivers.iterator();
			ActionData data = new ActionData(action);
			
			while (i.hasNext()) {
				String current = i.next();
				if (logger.isDebugEnabled()) {
					logger.debug("  "+ current);
				}
				// Actions always arrive as ActionData from Hector.NAME, and Actor.receiveEvent
				// routes them to doAction.
				receivers.get(current).receiveEvent(Hector.NAME, data);
			}
		}
		catch (Throwable t)
		{
			throw new UnknownActionException(action);
		}
		
		// reset timeout after each event
		resetIdleTimeout();
	}
	
	/**
	 * Sets the idle timeout used for sleeping the computer if no
	 * event occurs during that time.
	 * 
	 * @param timeout Timeout in minutes, can be 0 for no idle timeout.
	 */
	public static void setIdleTimeout(int timeout)	{
		// The new value takes effect at the next reset; an already scheduled task keeps its old
		// delay.
		idleTimeout = timeout;
	}
	
	/**
	 * Cancels the running timeout task, if any, and starts a new one
	 * when a timeout is configured, so the idle timer starts from zero.
	 */
	private static synchronized void resetIdleTimeout() {
		if (timeoutFuture != null) {
			// cancel(true) may interrupt the task if it has already started.
			timeoutFuture.cancel(true);
		}

		// timeout configured, start a new task
		if (idleTimeout > 0) {
			// For example, 15 minutes gives a 900-second delay.
			final int seconds = idleTimeout * 60;
					
			// create task
			timeoutFuture = timeoutScheduler.schedule(
					new Runnable() {
						@Override
						public void run()
						{
							try {
								// If it succeeds, sendActionEvent resets the timer itself, so a
								// new task is scheduled after each sleep while the timeout stays
								// above zero.
								sendActionEvent("sleepComputer");
							} catch (UnknownActionException uae) {
								Utils.logError(logger, uae);
							}
						}
					}, seconds, TimeUnit.SECONDS);
			if (logger.isDebugEnabled()) {
				logger.debug("Reset idle timeout ("+idleTimeout+" min)");
			}
		}
	}
	
	
}
