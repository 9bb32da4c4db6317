package ch.fst.hector.event.data;

/**
 * The SpeakData class holds data related to the speak action of hector
 */
public class SpeakData extends EventData {
//================================================================================================================================================
// members
//================================================================================================================================================
	/**
	 * Mask of the speak type (one element in the binary mask)
	 */
	public static int CHAR_TYPE = 1;
	/**
	 * Mask of the speak type (one element in the binary mask)
	 */
	public static int WORD_TYPE = 2;
	/**
	 * Mask of the speak type (one element in the binary mask)
	 */
	public static int SENTENCE_TYPE = 4;
	/**
	 * Mask of the speak type (one element in the binary mask)
	 */
	public static int PARAGRAPH_TYPE = 8;
	/**
	 * Mask of the speak type (one element in the binary mask)
	 */
	public static int TEXT_TYPE = 16;
	
	/**
	 * The attribute describing the type of the TextElement to speak (can be a classification of types using sum of the type mask)
	 */
	private int type;
	/**
	 * The text to speak
	 */
	private String text;

//================================================================================================================================================
// constructor
//================================================================================================================================================
	/**
	 * Creates a new SpeakData object to describe a text to speak
	 * @param type			type of the text
	 * @param text			text to speak
	 */
	public SpeakData(int type, String text) {
		// Type is a bit mask of distinct powers of two, so types combine by sum or OR, e.g.
		// WORD_TYPE + SENTENCE_TYPE = 6. The value is not checked.
		this.type = type;
		this.text = text;
	}

//================================================================================================================================================
// public methods
//================================================================================================================================================
	@Override
	public String dataRepresentation() {
		// The type prints as the combined decimal number, e.g. "type: 6 text: hello", not as type
		// names.
		return "type: " + type + " text: " + text;
	}

	/**
	 * Gets the Type attribute
	 * @return the type of text that is to be spoken
	 */
	public int getType() {
		// Test single bits with (getType() & WORD_TYPE) != 0. Comparing for equality with one
		// constant fails once types are combined.
		return type;
	}

	/**
	 * Gets the Text attribute
	 * @return the text that is to be spoken
	 */
	public String getText() {
		return text;
	}
}
