package ch.fst.wordpredictor;

import ch.fst.hector.Utils;
import ch.fst.wordpredictor.exceptions.NotSortedDictionaryException;
import ch.fst.wordpredictor.exceptions.UnreadableDictionaryException;
import ch.fst.wordpredictor.exceptions.WrongFormatDictionaryException;

import java.util.LinkedList;

import org.apache.log4j.Logger;

/**
 * Word predictor engine of the Word Predictor software.
 * 
 */
public class PredictionEngine {
	/**
	 * Logger for this class.
	 */
	static Logger logger = Logger.getLogger(PredictionEngine.class);
	
	/**
	 * The minimum prediction chars needed to start the prediction.
	 * Default is 0.
	 */
	public static int MINIMUM_PREDICTION_CHARS = 0;
	
	/**
	 * The minimum number of words wanted in a prediction.
	 */
	public static int PREDICTED_WORDS_MIN_SIZE = 2;
	
	/**
	 * The number of predicted words.
	 */
	private int predictionWordsCount = -1;
	
	/**
	 * Dictionary of the engine, holding the words
	 * to predict.
	 */
	private Dictionary dictionary;
	
	/**
	 * Used to search words.
	 */
	private WordsSearcher searcher;
	
	/**
	 * The root node.
	 */
	private PredictionTreeNode rootPredictionNode;
	
	/**
	 * The minimum words' ponderation.
	 */
	private float minimumWordsPonderation;

	/**
	 * Current prediction context.
	 */
	private PredictionTreeNode currentTreeNode;
	
	/**
	 * Typed characters that did not match
	 * the prediction tree.
	 */
	private String extraChars;
	
	/**
	 * Creates a prediction engine.
	 * 
	 * @param predictionDictionary The dictionary holding the words to predict.
	 * @param predictedWordsCount The number of predicted words.
	 * @param minimumWordsPonderation The minimum words' ponderation.
	 */
	public PredictionEngine(Dictionary predictionDictionary,
							int predictedWordsCount, 
							float minimumWordsPonderation) {
		/**
		 * Creating the prediction trees...
		 */
		dictionary = predictionDictionary;
		// The searcher is given the dictionary before loading, so it works on the same list that
		// loading fills.
		searcher = new WordsSearcher(dictionary);
		this.minimumWordsPonderation = minimumWordsPonderation;
		
		// Loading must come before setPredictionWordsCount, whose resetPrediction points
		// currentTreeNode at the root built here.
		loadPredictionDictionary();
		
		// predictionWordsCount starts at -1, so this first call resets the prediction unless the
		// count given is -1 too; the owner then resets it by setting the real count.
		setPredictionWordsCount(predictedWordsCount);
	}

	/**
	 * Loads and appends words to the prediction tree.
	 * They will then be searched for and predicted.
	 */
	private void loadPredictionDictionary() {
		/*
		 * We load the whole dictionary.
		 */
		long loadingStart = 0;
		
		if (logger.isDebugEnabled()) {
			loadingStart = System.currentTimeMillis();
			logger.debug("Loading "+dictionary.getType()+" dictionary...");
		}
		
		rootPredictionNode = new PredictionTreeNode();
		
		try {
			dictionary.loadWords();
			dictionary.resetIterator();
			
			while (dictionary.hasNextWord()) {
				registerWord(dictionary.getNextWord());
			}
			
			if (logger.isDebugEnabled()) {
				logger.debug("Loaded "+dictionary.getType()+" dictionary in ("+
							(System.currentTimeMillis()-loadingStart)+"ms).");
			}
		} catch (NotSortedDictionaryException nsde) {
			// Load errors are only logged. loadWords has already emptied the list, so the tree
			// stays as a bare root and no words are predicted.
			Utils.logError(logger, nsde);
		} catch (WrongFormatDictionaryException wfde) {
			Utils.logError(logger, wfde);
		} catch (UnreadableDictionaryException ude) {
			Utils.logError(logger, ude);
		}
	}

	/**
	 * Adds a word to the prediction tree.
	 * 
	 * @param word
	 */
	private void registerWord(Word word) {
		internalRegisterWord(rootPredictionNode, word, 0, word.length());
	}
	
	/**
	 * Recursive method registering the letters of a word in the tree.
	 * 
	 * @param treeNode
	 * @param word
	 * @param start
	 * @param end
	 */
	private PredictionTreeNode internalRegisterWord(PredictionTreeNode treeNode,
			Word word, int start, int end) {

		// Only the first word to reach a node sets its firstWord, so with words registered in
		// dictionary order a node's first word is the earliest one sharing its prefix.
		if (!treeNode.hasWords()) {
			treeNode.setFirstWord(word);
		}

		// Builds one node per character. For example, "cat" from the root passes through nodes c,
		// ca and cat.
		if (start < end) {
			char currentChar = word.charAt(start);
			PredictionTreeNode childNode = treeNode.getOrCreateChildNode(
					currentChar);

			internalRegisterWord(childNode, word, start + 1, end);

			// Returns the child created or found directly below treeNode, which is the top node of
			// the word's path; it returns null when start equals end.
			return childNode;
		} else {
			return null;
		}
	}
	
	public void resetPrediction() {
		if (logger.isDebugEnabled()) {
			logger.debug("Resetting prediction for "+dictionary.getType()+" engine...");
		}
		
		currentTreeNode = rootPredictionNode;
		extraChars = "";
	}
	
	public void saveLastWord() {
		if (!dictionary.isLocked()) {
			// The word is the matched tree path plus any unmatched characters. For example, node
			// "ca" with extra "xt" gives "caxt".
			String lastWord = currentTreeNode.getValue()+extraChars;
			
			// An exact, standalone match only gains weight; anything else non-empty is inserted as
			// a new word with ponderation 1.
			if (wordIsFirstOfCurrentStandaloneNode(lastWord)) {
				increaseWord(currentTreeNode.getFirstWord());
			} else if (lastWord.length() > 0) {
				addWord(lastWord, currentTreeNode.getDepth());
			}
		}
	}
	
	private boolean wordIsFirstOfCurrentStandaloneNode(String word) {
		if (currentTreeNode != null &&
			currentTreeNode.getValue().equals(word) &&
			currentTreeNode.isStandalone()) {
			
			return true;
		} else {
			return false;
		}
	}

	private void increaseWord(Word word) {
		word.setPonderation(word.getPonderation()+1.0f);
		
		if (logger.isDebugEnabled()) {
			logger.debug("Increased word ponderation for: "+word);
		}
	}
	
	private void addWord(String wordValue, int start) {
		Word newWord = new Word(wordValue, 1.0f);
		
		// Start equal to the length means every character already has a node, so only the word
		// list and the node's first word change.
		if (start == wordValue.length()) {
			addWordToCurrentNode(newWord);
		} else {
			createNodesForWord(newWord, start);
		}
		
		if (logger.isDebugEnabled()) {
			logger.debug("Added word <"+wordValue+"> to the prediction tree.");
		}
	}

	private void addWordToCurrentNode(Word newWord) {
		try {
			// The new word goes before the node's current first word, so it becomes the node's
			// range start.
			dictionary.addWordBefore(newWord, currentTreeNode.getFirstWord());
		} catch (NotSortedDictionaryException nsde) {
			Utils.logError(logger, nsde);
		}
		
		currentTreeNode.setFirstWord(newWord);
		currentTreeNode.updateParentsFirstWordIfNeeded();
	}

	private void createNodesForWord(Word newWord, int start) {
		PredictionTreeNode newWordTopNode = internalRegisterWord(currentTreeNode,
				newWord,
				start,
				newWord.length());
		
		try {
			// newWordTopNode is non-null here because start is below the word length.
			dictionary.addWordBefore(newWord, newWordTopNode.getNextWord());
		} catch (NotSortedDictionaryException nsde) {
			Utils.logError(logger, nsde);
		}
		
		newWordTopNode.updateParentsFirstWordIfNeeded();
	}
	
	public void addCharsToPrediction(String characters) {
		for (int i = 0 ; i < characters.length() ; i++) {
			addCharToPrediction(characters.charAt(i));
		}
	}
	
	/**
	 * Normal prediction mode.<p>
	 * 
	 * Chars always go into the same tree.
	 * 
	 * @param character
	 */
	public void addCharToPrediction(char character) {
		character = Character.toLowerCase(character);
		
		// After one miss, every later character goes to extraChars even if it would match, so the
		// tree position stays fixed until resetPrediction.
		if (currentTreeNode.hasChildNode(character) &&
			extraChars.length() == 0) {
			
			currentTreeNode = currentTreeNode.getChildNode(character);
		} else {
			extraChars += character;
		}
	}
	
	public LinkedList<Word> getPredictedWords() {
		return getPredictedWords(null, 0);
	}

	public LinkedList<Word> getPredictedWords(LinkedList<Word> excludedList, int extraCount) {
		// Unmatched characters, or too shallow a position, yield an empty list rather than
		// unrelated words.
		if (extraChars.length() == 0 && deepEnough()) {
			return searcher.searchBestWords(currentTreeNode.getFirstWord(),
											currentTreeNode.getNextWord(),
											getPredictionWordsCount()+extraCount-
												(excludedList == null ? 0 : excludedList.size()),
											minimumWordsPonderation,
											excludedList);
		} else {
			return new LinkedList<Word>();
		}
	}

	public String choosePrediction(Word chosenWord) {
		int predictedCharsCount = currentTreeNode.getDepth();
		
		// Returns only the part not yet typed. For example, depth 2 and "cat" give "t"; extraChars
		// are not taken into account.
		if (predictedCharsCount < chosenWord.length()) {
			return chosenWord.getValue().substring(predictedCharsCount);
		} else {
			return "";
		}
	}
	
	public boolean deepEnough() {
		// With MINIMUM_PREDICTION_CHARS at 0, every position is deep enough.
		if (currentTreeNode.getDepth() >= MINIMUM_PREDICTION_CHARS) {
			return true;
		} else {
			return false;
		}
	}
	
	public void setPredictionWordsCount(int predictionWordsCount) {
		if (this.predictionWordsCount != predictionWordsCount) {
			this.predictionWordsCount = predictionWordsCount;
			
			resetPrediction();
		}
	}
	
	public int getPredictionWordsCount() {
		return predictionWordsCount;
	}
	
	public Dictionary getDictionary() {
		return dictionary;
	}
}
