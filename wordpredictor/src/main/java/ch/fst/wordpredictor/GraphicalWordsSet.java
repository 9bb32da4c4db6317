package ch.fst.wordpredictor;

import ch.fst.hector.ui.scan.Item;
import ch.fst.hector.ui.scan.Line;
import ch.fst.hector.ui.scan.Topology;

import java.util.LinkedList;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

/**
 * Defines a set of graphical words.
 * They can be accessed in the appropriate mode.
 * 
 */
public class GraphicalWordsSet {

	/**
	 * Logger for this class.
	 */
	static Logger logger = Logger.getLogger(GraphicalWordsSet.class);
	
	/**
	 * The additional proportional space between
	 * the boxes (compared to their size).
	 */
	public static float GUTTER = 0.1f;
	
	/**
	 * The parent widget.
	 */
	private WordPredictor wordPredictor;

	/**
	 * The composite to draw to.
	 */
	private Composite composite;
	
	/**
	 * The effective widgets used to display the selectable words.
	 */
	private GraphicalWord[] graphicalWords;
	
	/**
	 * The number of built widgets.
	 */
	private int currentWordsCount;
	
	/**
	 * The scanning line corresponding to this
	 * set of graphical words.
	 */
	private Line scanningLine;
	
	/**
	 * Creates a set of graphical words.
	 * 
	 * @param wordPredictor The parent widget.
	 */
	public GraphicalWordsSet(WordPredictor wordPredictor) {
		this.wordPredictor = wordPredictor;
		
		buildGraphicalWordsSet();
	}
	
	public void setWordsCount(int count) {
		// The old widgets are unbuilt before the array is replaced, so they are not left on the
		// composite.
		resetWords();
		
		graphicalWords = new GraphicalWord[count];
		
		for (int i=0 ; i<count ; i++) {
			graphicalWords[i] = new GraphicalWord(this, i);
		}
		
		currentWordsCount = count;
	}
	
	public int getWordsCount() {
		return currentWordsCount;
	}

	private void buildGraphicalWordsSet() {
		composite = new Composite(wordPredictor.getComposite(), SWT.NONE);
	}

	/**
	 * Sets the words to display.
	 * 
	 * @param userWords The user words list.
	 * @param appWords The app words list.
	 */
	public void setWords(LinkedList<Word> userWords, LinkedList<Word> appWords) {
		if (logger.isDebugEnabled()) {
			logger.debug("Setting words...");
		}
		
		int i = 0;
		
		/**
		 * We set the user and app words.
		 */
		for (Word word : userWords) {
			// setWordsCount must have run first. The user and app lists together must not exceed
			// the number of boxes, or the index runs past the array.
			graphicalWords[i].setWord(word, WPConfig.userMode);
			
			i++;
		}
		
		// App words take the boxes after the user words, so user words always come first.
		for (Word word : appWords) {
			graphicalWords[i].setWord(word, WPConfig.appMode);
			
			i++;
		}
		
		/**
		 * The rest of the boxes is marked inactive.
		 */
		while (i < graphicalWords.length) {
			graphicalWords[i].setEmpty();
			
			i++;
		}
		
		/**
		 * The scanning line, if any, is updated.
		 */
		updateScanningLine();
	}
	
	public void resetWords() {
		if (graphicalWords != null && graphicalWords.length > 0) {
			for (int i=0 ; i<graphicalWords.length ; i++) {
				graphicalWords[i].unbuild();
			}
		}
	}
	
	public Line getScanningLine(Topology parentTopology) {
		scanningLine = new Line(parentTopology);
		
		// Fills the new line straight away from the words already shown.
		updateScanningLine();
		
		return scanningLine;
	}
	
	private void updateScanningLine() {
		// Nothing happens until getScanningLine has created a line.
		if (scanningLine != null) {
			scanningLine.resetScannableItems();
			
			for (int i = 0; i < currentWordsCount; i++) {
				GraphicalWord currentWord = graphicalWords[i];
				
				// Empty boxes are not scannable, but every box is un-highlighted so no stale
				// highlight stays from the previous words.
				if (!currentWord.isEmpty()) {
					scanningLine.addScannableItem(new Item(scanningLine, currentWord));
				}
				
				currentWord.hilite(false);
			}
		}
	}
	
	public void redraw(GC gc) {
		composite.setSize(getSize());
		
		for (int i = 0 ; i < graphicalWords.length ; i++) {
			graphicalWords[i].updateAndRedraw(gc);
		}
	}
	
	public void forceRedraw() {
		for (int i = 0 ; i < graphicalWords.length ; i++) {
			graphicalWords[i].forceRepaint();
		}
		
		composite.redraw();
	}
	
	/**
	 * Getters.
	 */
	public int getWidth() {
		return getWordPredictor().getWidth();
	}

	public int getHeight() {
		return getWordPredictor().getHeight();
	}

	public Point getSize() {
		return new Point(getWidth(), getHeight());
	}

	private int getWordsSize() {
		int total = (isHorizontal() ? getWidth() : getHeight());
		int count = getWordsCount();
		
		// Divides the length into count boxes plus count-1 gutters. For example, 430 px with 4
		// boxes gives 430/(4+0.3) = 100. With one box it gets the whole length; the count must be
		// at least 1, since with 0 the divisor is -0.1 and the result is negative.
		return (int)(total/(count+GUTTER*(count-1)));
	}
	
	public int getWordsWidth() {
		return (isHorizontal() ? getWordsSize() : getWidth());
	}

	public int getWordsHeight() {
		return (isHorizontal() ? getHeight() : getWordsSize());
	}
	
	public String getWord(int index) {
		return graphicalWords[index].getText();
	}
	
	public WordPredictor getWordPredictor() {
		return wordPredictor;
	}
	
	public Composite getComposite() {
		return composite;
	}
	
	public boolean isHorizontal() {
		return wordPredictor.isHorizontal();
	}
}
