package ch.fst.hector.event;

import ch.fst.hector.event.data.EventData;

/**
 * Interface expected to be implemented by all classes relying on event
 * exchanges between themselves.
 * 
 * Receivers are bound to a specific sender and data type through the
 * {@link EventsManager}, so that only the classes that really 
 * need to receive the data actually see it.
 *
 */
public interface EventAware {
	/**
	 * This method must be implemented to receive event data. Thanks to binding
	 * declarations using the {@link EventsManager}#bindReceiver() method,
	 * {@link EventAware} receivers should only receive data that really interest them...
	 * 
	 * @param senderName Name of the sender.
	 * @param data Structured data to process.
	 */
	public void receiveEvent(String senderName, EventData data);
	
	/**
	 * Retrieve the actor's registered name.
	 * 
	 * @return Actor's name.
	 */
	public String getActorName();
}
