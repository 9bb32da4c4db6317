package ch.fst.hector.event.data;

/**
 * The ActionData class holds data related to Actions
 */
public class ActionData extends EventData {
//================================================================================================================================================
// members
//================================================================================================================================================
	/**
	 * Attribute of the related action
	 */
	private String action;

//================================================================================================================================================
// constructor
//================================================================================================================================================
	/**
	 * Creates a new ActionData object containing data for a related action. 
	 * @param action	attribute of the action
	 */
	public ActionData(String action) {
		// The action string is stored as given with no check. A null action is kept and later
		// prints as "action: <null>".
		this.action = action;
	}

//================================================================================================================================================
// public methods
//================================================================================================================================================
	@Override
	public String dataRepresentation() {
		// Reads through getAction, so a subclass overriding that getter changes this output too,
		// e.g. "action: <save>".
		return "action: <" + getAction() + ">";
	}

	/**
	 * Gets the action attribute
	 * @return	the action attribute
	 */
	public String getAction() {
		return action;
	}
}
