package ch.fst.hector.event.data;

/**
 * The SynchronisationData class holds data related to a synchronisation 
 */
public class SynchronisationData extends EventData {
//================================================================================================================================================
// members
//================================================================================================================================================
	/**
	 * Start (true) / Stop (false) synchronisation
	 */
	private boolean state;
	/**
	 * Prioritary (true) / non Prioritary (false) synchronisation
	 */
	private boolean prioritary;

//================================================================================================================================================
// constructor
//================================================================================================================================================
	/**
	 * Creates a new SynchronisationData object that holds data related to synchronisation
	 * @param state			start or stop the synchro (respective values : true / false)
	 * @param prioritary	is the synchro prioritary or not (respective values : true / false)
	 */
	public SynchronisationData(boolean state, boolean prioritary) {
		// The two flags are independent, so all four combinations are accepted, including a
		// prioritary stop.
		this.state = state;
		this.prioritary = prioritary;
	}
	
//================================================================================================================================================
// public methods
//================================================================================================================================================
	@Override
	public String dataRepresentation() {
		// Each flag adds its own words, e.g. (true, false) gives "start not prioritary" and
		// (false, true) gives "stop prioritary". The leading space sits inside " not", so no
		// double space appears.
		return (getState()?"start":"stop") + (getPrioritary()?"":" not") + " prioritary";
	}

	/**
	 * Gets the Start/Stop state
	 * @return the state value (true / false) of the synchronisation
	 */
	public boolean getState() {
		return state;		
	}

	/**
	 * Gets the Prioritary state
	 * @return the prioritary state value (true, false) of the synchronisation
	 */
	public boolean getPrioritary() {
		return prioritary;
	}
}
