/*
 * Displays one predicted word as a button in a fixed slot of the word predictor. Its size comes
 * from the predictor's word size, and its offset grows with its slot index along the predictor's
 * orientation. A filled slot holds a Word plus the user or app mode given by setWord; setEmpty
 * clears the word. Activating the button goes through Hector.exec to executeAction, which hands
 * the mode and word to choosePrediction only while a word is set.
 */
package ch.fst.wordpredictor;

import ch.fst.hector.Hector;
import ch.fst.hector.ui.TextButton;

import org.apache.log4j.Logger;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;

public class GraphicalWord extends TextButton {

	/**
	 * Logger for this class.
	 */
	static Logger logger = Logger.getLogger(GraphicalWord.class);
	
	/**
	 * The parent widget.
	 */
	private WordPredictor wordPredictor;
	
	/**
	 * The word drawn on the screen.
	 */
	private Word word;
	
	/**
	 * The position of the word in its set
	 * (starting at 0).
	 */
	private int position;
	
	/**
	 * UserMode or AppMode.
	 */
	private int mode;
	
	public GraphicalWord(WordPredictor wordPredictor, int position) {
		super(wordPredictor.getComposite());

		this.wordPredictor = wordPredictor;
		this.position = position;

		if (logger.isDebugEnabled()) {
			logger.debug("Created word at position "+position+" for mode "+mode);
		}
	}
	
	public GraphicalWord(GraphicalWordsSet gws, int position) {
		this(gws.getWordPredictor(), position);
	}

	public void doAction() {
		Hector.exec(
			new Runnable() {
				public void run() {
					executeAction();
				}
			}
				);
	}

	public String getSpeakable() {
		return getText();
	}

	public void hilite(boolean state) {
		setDownState(state);
	}
	
	/**
	 * Button color methods.
	 */
	protected Color downColor() {
		return wordPredictor.getDownStateColor();
	}

	protected Color upColor() {
		return wordPredictor.getUpStateColor();
	}

	protected Font getFont() {
		return wordPredictor.getRelativeFont();
	}

	/**
	 * Empty slots ignore activation, so nothing is passed to choosePrediction with a null word.
	 */
	protected void executeAction() {
		if (active()) {
			wordPredictor.choosePrediction(mode, word);
		}
	}
	
	@Override
	public String toString() {
		return getText()+"@"+position;
	}

	protected String getText() {
		return (word != null ? word.getValue() : "");
	}

	/**
	 * Offset along the row is position times width plus the gutter share, e.g. slot 2 with width
	 * 100 and GUTTER 0.1 starts at 2*100*1.1 = 220; vertical layouts use 0 here and getTop
	 * instead.
	 */
	public int getLeft() {
		return (wordPredictor.isHorizontal() ? (int)(position*getWidth()*(1+GraphicalWordsSet.GUTTER)) : 0);
	}
	
	public int getTop() {
		return (wordPredictor.isHorizontal() ? 0 : (int)(position*getHeight()*(1+GraphicalWordsSet.GUTTER)));
	}

	public Point getLocation() {
		return new Point(getLeft(), getTop());
	}

	public int getWidth() {
		return wordPredictor.getWordsWidth();
	}

	public int getHeight() {
		return wordPredictor.getWordsHeight();
	}
	
	public Point getSize() {
		return new Point(getWidth(), getHeight());
	}
	
	public int getParentWidth() {
		return wordPredictor.getWidth();
	}
	
	public int getParentHeight() {
		return wordPredictor.getHeight();
	}
	
	/**
	 * Redraws only when the state actually changes, so repeated hilite calls with the same value
	 * cost nothing.
	 */
	public void setDownState(boolean state) {
		if (down != state) {
			down = state;
			redraw();
		}
	}
	
	public boolean active() {
		return word != null;
	}
	
	public void setWord(Word word, int mode) {
		if (logger.isDebugEnabled()) {
			logger.debug(mode+": "+word);
		}
		
		// The mode is stored with the word because executeAction passes both to choosePrediction.
		this.word = word;
		this.mode = mode;
	}
	
	public void setEmpty() {
		if (logger.isDebugEnabled()) {
			logger.debug("*: ---");
		}
		
		// The old mode stays, but active() now returns false, so it is never used.
		word = null;
	}
	
	public boolean isEmpty() {
		return word == null;
	}
}
