package ch.fst.wordpredictor;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * Searches the best words in a dictionary, ordered by decreasing ponderation.
 */
public class WordsSearcher {

	/**
	 * Max word ponderation found. If there are two chosen words, this minimum
	 * ponderation can be at maximum the ponderation of the least powerful word
	 * - if another word is found with the same ponderation, it will take place
	 * after.
	 */
	private float bestPonderation;

	/**
	 * Minimum ponderation the found words must have
	 */
	private float minPonderation;

	/**
	 * Dictionary to search on
	 */
	private Dictionary dictionary;

	/**
	 * Temporary list
	 */
	LinkedList<Word> tmpList;

	/**
	 * Constructor
	 * 
	 * @param dictionary
	 *            Dictionary in which the search will take place
	 */
	public WordsSearcher(Dictionary dictionary) {
		// The searcher iterates the dictionary through its shared iterator, so searches on the
		// same dictionary must not interleave.
		this.dictionary = dictionary;
		tmpList = new LinkedList<Word>();
	}

	/**
	 * Finds the best words between startWord and stopWord. The search ends
	 * when we have enough recommendations, or when stopWord has been reached
	 * 
	 * @param startWord
	 *            Word at which the search starts. If null, word search begins
	 *            at word sequence start
	 * @param stopWord
	 *            Word at which the search ends. If null, word search ends at
	 *            word sequence end
	 * @param count
	 *            Number of words to find
	 * @param minPonderation
	 *            Minimum ponderation the wanted words must have
	 * @param excludedWords
	 *            Words that must not be returned, may be null
	 * @return LinkedList LinkedList containing recommendations
	 */
	public LinkedList<Word> searchBestWords(Word startWord, Word stopWord, int count, float minPonderation, LinkedList<Word> excludedWords) {
		// Kept in a field so that wordIsGoodEnough can read it during the scan.
		this.minPonderation = minPonderation;
		LinkedList<Word> foundWords = new LinkedList<Word>();
		// tmpList is reused between searches, so leftovers from a previous call are dropped.
		tmpList.clear();

		// Indicates that we still continue word search according to startWord
		// and stopWord
		boolean hasMoreWords = (startWord == null) || (stopWord == null) || startWord.getValue().compareTo(stopWord.getValue()) < 0;

		// Searches each word that can be displayed at the end of the queue
		int wordsCounter = 0;
		// Each round rescans the range from the head of tmpList and then takes the best word.
		// wordsCounter rises even in a round that finds nothing, and that round also ends the
		// loop.
		while (wordsCounter < count && hasMoreWords) {

			// Only words at least as good as the head of the temporary list
			// are searched; -1 when the list is empty so that any word matches
			bestPonderation = (tmpList.isEmpty()) ? -1 : tmpList.getFirst().getPonderation();

			// The search resumes at the head of the temporary list, or at
			// startWord if the list is empty
			dictionary.resetIterator((tmpList.isEmpty()) ? startWord : tmpList.getFirst(), stopWord);
			searchWords(excludedWords);

			// If no word has been found during this search stage, stop the
			// recommendation
			if (tmpList.isEmpty()) {
				// Nothing qualified, so the result may hold fewer than count words.
				hasMoreWords = false;
			} else {

				// Add the current word in the found words list
				foundWords.add(tmpList.poll());
			}
			wordsCounter++;
		}

		// The word used status is reset (to false)
		resetWords(tmpList);
		resetWords(foundWords);

		return foundWords;
	}

	/**
	 * Adds the words that match all the conditions in the temporary list. In
	 * addition, we just need to update the bestPonderation to know the max
	 * ponderation value of the words in the list. Only words that meet all the
	 * conditions can animate this call
	 */
	private void searchWords(LinkedList<Word> excludedWords) {
		while (dictionary.hasNextWord()) {

			// Check word to find the conditions, and add it if it is the best
			if (wordMatchesConditions(dictionary.getCurrentWord(), excludedWords)) {
				addWordToTmpList(dictionary.getCurrentWord());
			}
			dictionary.getNextWord();
		}
	}

	/**
	 * Checks whether the given word matches the conditions
	 */
	private boolean wordMatchesConditions(Word word, LinkedList<Word> excludedWords) {
		// The checks short-circuit left to right, so the linear exclusion lookup runs last.
		if (word.isUsed() || !wordIsLongEnough(word) || !wordIsGoodEnough(word) || !wordIsTheBest(word) || !wordIsNotExcluded(word, excludedWords)) {
			// We don't want to match used or too short words !
			return false;
		}
		return true;
	}

	/**
	 * Checks whether the given word is one of the wanted words. We do not have
	 * to display the same words at once
	 */
	private boolean wordIsNotExcluded(Word word, LinkedList<Word> excludedWords) {
		// A null list excludes nothing. Matching relies on Word equality as used by contains.
		if (excludedWords != null && excludedWords.contains(word)) {
			return false;
		}
		return true;
	}

	/**
	 * Checks whether the given word has a ponderation it must have. Words with
	 * a lesser ponderation will never have the priviledge of being displayed !
	 */
	private boolean wordIsGoodEnough(Word word) {
		if (word.getPonderation() >= minPonderation) {
			return true;
		}

		return false;
	}

	/**
	 * Checks whether the given word has a length is has to have for
	 * displayability !
	 */
	private boolean wordIsLongEnough(Word word) {
		// The comparison is strict, so a word of exactly PREDICTED_WORDS_MIN_SIZE characters is
		// rejected.
		if (word.length() > PredictionEngine.PREDICTED_WORDS_MIN_SIZE) {
			return true;
		}
		return false;
	}

	/**
	 * Checks whether the given word is the best one for the moment (its
	 * ponderation is at least the best ponderation found)
	 */
	private boolean wordIsTheBest(Word word) {
		// Ties are accepted. The initial -1 lets the first match through.
		if (word.getPonderation() >= bestPonderation) {
			return true;
		}
		return false;
	}

	/**
	 * Adds the word in the temporary list: the best word is at the head of the
	 * list, as the following ones in decrescent ponderation. The word position
	 * is important. If there are some words of the same ponderation as this
	 * candidate, the latter will be added after them. When a word is added, its
	 * ponderation is stored in order to limit the following works, and it is
	 * marked as used (removed)
	 */
	private void addWordToTmpList(Word word) {
		tmpList.add(searchPosition(word), word);
		// Later words in the same scan must be at least this good.
		bestPonderation = word.getPonderation();
		word.setUsed(true);
	}

	/**
	 * Returns the position for the new entry, according to other ponderation in
	 * the list
	 */
	private int searchPosition(Word word) {
		// Returns the index after the leading run of equal ponderation. Because every accepted
		// word is at least as good as the head, the list stays in decreasing order with ties in
		// arrival order. For example, [5,5,3] plus 5 gives index 2, and [5,5,3] plus 7 gives index
		// 0.
		int position = 0;
		Iterator<Word> wordsIterator = tmpList.iterator();
		while (wordsIterator.hasNext()) {
			if (wordsIterator.next().getPonderation() != word.getPonderation()) {
				return position;
			}
			position++;
		}
		return position;
	}

	/**
	 * Reset used property for each word in the list
	 */
	private void resetWords(LinkedList<Word> list) {
		ListIterator<Word> wordsIterator = list.listIterator();
		while (wordsIterator.hasNext()) {
			wordsIterator.next().setUsed(false);
		}
	}

}
