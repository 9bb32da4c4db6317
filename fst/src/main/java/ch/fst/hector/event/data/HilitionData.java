package ch.fst.hector.event.data;

import java.util.LinkedList;

/**
 * The HilitionData class holds data related to hilitions
 */
public class HilitionData extends EventData {
//================================================================================================================================================
// members
//================================================================================================================================================
	/**
	 * List of all the hilition infos
	 */
	private LinkedList<String> hilitionsList;
	/**
	 * State of the hilition (on or off)
	 */
	private boolean on;

//================================================================================================================================================
// constructor
//================================================================================================================================================
	/**
	 * Creates a new HilitionData object 
	 * @param hilitionsList			list of all the hilitions
	 * @param on					state of the hilitions
	 */
	public HilitionData(LinkedList<String> hilitionsList, boolean on) {
		// The list is kept by reference and not copied. Later changes the caller makes to that
		// list show up here and through getHilitionInfos.
		this.hilitionsList = hilitionsList;
		this.on = on;
	}

//================================================================================================================================================
// public methods
//================================================================================================================================================
	@Override
	public String dataRepresentation() {
		// Only the list is printed, in LinkedList's own format, e.g. "Hilitions: '[a, b]'". The on
		// state is left out, and a null list prints as 'null'.
		return "Hilitions: '" + hilitionsList + "'";
	}

	/**
	 * Gets the list of the Hilition infos (Text - X - Y)
	 * @return the hilition list
	 */
	public LinkedList<String> getHilitionInfos() {
		return hilitionsList;
	}
	
	/**
	 * Gets the state of the hilitions (on or off)
	 * @return true if the hilitions are on, else false
	 */
	public boolean getOnState() {
		return on;
	}
}
