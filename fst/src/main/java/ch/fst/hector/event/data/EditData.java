package ch.fst.hector.event.data;

/**
 * The EditData class holds data related to the texteditor operations
 */
public class EditData extends EventData {
//================================================================================================================================================
// members
//================================================================================================================================================
	/**
	 * The attribute describing the operation needed to be performed in the text editor
	 */
	private String textEditCommand;

//================================================================================================================================================
// constructor
//================================================================================================================================================
	/**
	 * Creates a new EditData object 
	 * @param command
	 */
	public EditData(String command) {
		// The command is kept as a plain string with no check, and null is stored as is.
		textEditCommand = command;
	}

//================================================================================================================================================
// public methods
//================================================================================================================================================
	@Override
	public String dataRepresentation() {
		// Reads through getEditCommand, so the output follows any override of that getter, e.g.
		// "edit command: <undo>".
		return "edit command: <" + getEditCommand() + ">";
	}

	/**
	 * Gets the command describing the operation to be executed in the text editor
	 * @return the operation the text editor has to do
	 */
	public String getEditCommand() {
		return textEditCommand;
	}
}
