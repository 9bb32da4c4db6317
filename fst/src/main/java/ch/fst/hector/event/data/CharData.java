package ch.fst.hector.event.data;

/**
 * The CharData class holds data related to a key press
 */
public class CharData extends EventData {
//================================================================================================================================================
// members
//================================================================================================================================================
	/**
	 * The specific character related to this key press
	 */
	private char character;
	/**
	 * Indicates if the key has been pressed (down) or released (up)
	 */
	private boolean isDown;

//================================================================================================================================================
// constructor
//================================================================================================================================================
	/**
	 * Creates a CharData object containing information on the key (specified by the character attribute) 
	 * that has been pressed (if isDown == true) or released (if isDown == false).
	 * @param character
	 * @param isDown
	 */
	public CharData(char character, boolean isDown) {
		// A press and a release of the same key need two CharData objects that differ only in
		// isDown.
		this.character = character;
		this.isDown = isDown;
	}

//================================================================================================================================================
// public methods
//================================================================================================================================================
	@Override
	public String dataRepresentation() {
		// The key state prints as the boolean itself, e.g. 'a' pressed gives "character: <a>
		// keyState: true" and released gives "keyState: false".
		return "character: <" + character + "> keyState: " + isDown;
	}

	/**
	 * Gets the character attribute
	 * @return the character attribute
	 */
	public char getCharacter() {
		return character;
	}

	/**
	 * Gets the isDown state of the key
	 * @return true if the key is down
	 */
	public boolean isDown() {
		// True means pressed and false means released. There is no third state.
		return isDown;
	}
}
