package ch.fst.hector.event.data;

import org.eclipse.swt.graphics.Point;

/**
 * The TextData class holds data related to the text being scanned
 */
public class TextData extends EventData {
//================================================================================================================================================
// members
//================================================================================================================================================
	/**
	 * The text attribute at the current mouse position
	 */
	private String text;
	/**
	 * The position of the caracter corresponding to the mouse position inside the text.
	 */
	private Point textPosition;
	/**
	 * The mouse position inside the graphical interface
	 */
	private Point graphicalPosition;
	/**
	 * Was the TextData originated by the user (ie the mouse)
	 */
	private boolean userOriginated;

//================================================================================================================================================
// constructor
//================================================================================================================================================
	/**
	 * Creates a new TextData object to hold scanning infos 
	 * @param text				text to speak
	 * @param textPosition		position of the text
	 * @param graphicalPosition	current pen position
	 * @param userOriginated	pursuit (true) or fixation (false)
	 */
	public TextData(String text, Point textPosition, Point graphicalPosition, boolean userOriginated) {
		// The Points are kept by reference, so a caller that later changes its Points changes this
		// data too.
		setText(text);
		setTextPosition(textPosition);
		setGraphicalPosition(graphicalPosition);
		this.userOriginated = userOriginated;
	}

	public TextData(String text, Point textPosition, Point graphicalPosition) {
		// Without the flag, the data counts as user originated (true).
		this(text, textPosition, graphicalPosition, true);
	}

	public TextData(TextData data) {
		// Both positions are copied, so the copy can be changed on its own, while the immutable
		// text String is shared. The copy keeps the source's userOriginated flag.
		this(data.getText(), TextData.copiedPoint(data.getTextPosition()), TextData.copiedPoint(data.getGraphicalPosition()), data.wasOriginatedByUser());
	}
	
	private static Point copiedPoint(Point point) {
		// A null position stays null instead of failing, so data without a text or graphical
		// position can still be copied.
		if(point != null) return new Point(point.x, point.y);
		return null;
	}

//================================================================================================================================================
// public methods
//================================================================================================================================================
	@Override
	public String dataRepresentation() {
		return "text: <" + text + "> textPosition: " + textPosition + " graphicalPosition: " + graphicalPosition + " user: " + userOriginated;
	}

	/**
	 * Gets the text attribute
	 * @return the text contained in the position attribute, the scanned text
	 */
	public String getText() {
		return text;
	}

	/**
	 * Sets the text attribute
	 * @param text the text to set
	 */
	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Gets the text position
	 * @return the position of the scanned character inside the text
	 */
	public Point getTextPosition() {
		// Returns the internal Point, so changing its x or y changes this data.
		return textPosition;
	}

	/**
	 * Sets the text position
	 * @param textPosition the text position to set
	 */
	public void setTextPosition(Point textPosition) {
		this.textPosition = textPosition;
	}

	/**
	 * Gets the mouse position
	 * @return the mouse position in the GUI
	 */
	public Point getGraphicalPosition() {
		return graphicalPosition;
	}

	/**
	 * Sets the mouse position
	 * @param pos the mouse position in the GUI
	 */
	public void setGraphicalPosition(Point pos) {
		graphicalPosition = pos;
	}

	public boolean wasOriginatedByUser() {
		return userOriginated;
	}
}
