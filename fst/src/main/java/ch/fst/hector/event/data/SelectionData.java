package ch.fst.hector.event.data;

import org.eclipse.swt.graphics.Point;

/**
 * The SelectionData class holds data related to a text selection
 */
public class SelectionData extends EventData {
//================================================================================================================================================
// members
//================================================================================================================================================
	/**
	 * Position inside the text which represents the start of the selection and the selection length
	 */
	private Point selection;

//================================================================================================================================================
// constructor
//================================================================================================================================================
	/**
	 * Creates a new SelectionData object to describe a text selection
	 * @param start			position of the first character that is selected inside the text
	 * @param selLength		selection length
	 */
	public SelectionData(int start, int selLength) {
		// The Point is used as a pair, not as coordinates. x holds the start offset and y the
		// length, e.g. start 5 and length 3 give Point(5, 3).
		this.selection = new Point(start, selLength);
	}

//================================================================================================================================================
// public methods
//================================================================================================================================================
	@Override
	public String dataRepresentation() {
		// Prints SWT's Point format, so start and length appear without labels.
		return selection.toString();
	}

	/**
	 * Gets the first character position 
	 * @return the position of the first character that is selected
	 */
	public int getStart() {
		return selection.x;
	}

	/**
	 * Gets the selection length
	 * @return the number of selected characters
	 */
	public int getLength() {
		return selection.y;
	}

	/**
	 * Gets the selection Point(x, y)
	 * @return	the selection attribute
	 */
	public Point getSelection() {
		// Returns the internal Point itself. Its x and y are public fields, so changing them
		// changes this selection.
		return selection;
	}
}
