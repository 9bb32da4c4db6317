package ch.fst.hector.event.data;

/**
 * The EventData abstract class is the root class for any event data to be attached to an HectorEvent
 */
public abstract class EventData {
//================================================================================================================================================
// public abstract methods
//================================================================================================================================================
	/**
	 * Implemented by the derived classes, this function should return a string representation of the derived 
	 * object's attributes
	 * @return the string representation of the attributes
	 */
	public abstract String dataRepresentation();
	
//================================================================================================================================================
// public methods
//================================================================================================================================================
	/**
	 * Gets a complete string representation of the object by concatenating its name and its attributes representation
	 */
	@Override
	public String toString() {
		// getClass() gives the runtime subclass, so each kind names itself without its own
		// toString, e.g. "ActionData: action: <save>". An anonymous subclass has an empty simple
		// name and prints ": ...".
		return this.getClass().getSimpleName() + ": " + dataRepresentation();
	}
}
