package ch.fst.wordpredictor;

import ch.fst.hector.Utils;
import ch.fst.hector.resource.Resource;
import ch.fst.hector.resource.ResourcesManager;
import ch.fst.hector.resource.exception.ResourceException;
import ch.fst.wordpredictor.exceptions.LockedDictionaryException;
import ch.fst.wordpredictor.exceptions.NotLoadedDictionaryException;
import ch.fst.wordpredictor.exceptions.NotSortedDictionaryException;
import ch.fst.wordpredictor.exceptions.UnreadableDictionaryException;
import ch.fst.wordpredictor.exceptions.WrongFormatDictionaryException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import org.apache.log4j.Logger;

/**
 * Words dictionary of the Word Predictor software.
 * Used to load and store words dictionary files.
 * 
 */
public class Dictionary {

	/**
	 * Logger for this class.
	 */
	static Logger logger = Logger.getLogger(Dictionary.class);

	/**
	 * Directory storing the dictionaries.
	 */
	public static String CONFIG_DIRECTORY = "dictionaries/";

	/**
	 * The extension of the dictionaries.
	 */
	public static String CONFIG_EXTENSION = "txt";
	
	/**
	 * The separator between the word and its ponderation.
	 */
	private static char DICTIONARY_SEPARATOR = '\t';

	/**
	 * File holding the dictionary on the filesystem.
	 */
	private Resource dictionaryResource;

	/**
	 * Flag indicating if the words were
	 * loaded successfully. 
	 */
	private boolean loadedSuccessfully;
	
	/**
	 * First entry in the double-linked list
	 * of words.
	 */
	private Word firstWord;
	
	/**
	 * Last entry in the double-linked list
	 * of words.
	 */
	private Word lastWord;
	
	/**
	 * Number of words in the dictionary.
	 */
	private int wordsCount;
	
	/**
	 * Non-parameterized iterator.
	 */
	private Word currentWord;
	
	/**
	 * Stops the iteration when reaching this word.
	 */
	private Word currentStopWord;

	/**
	 * Initializes a dictionary's properties.
	 */
	public Dictionary(String dictionaryName, boolean isUser) {
		// The name is resolved once, here; later loads and stores use this resource unless copyAs
		// passes another.
		dictionaryResource = dictionaryResource(dictionaryName, isUser);
	}

	/**
	 * Returns a reference to the file on the filesystem.
	 */
	private Resource dictionaryResource(String dictionaryName, boolean isUser) {
		// The isUser flag picks the user's space or the application's; copyAs always passes true.
		return ResourcesManager.createResource(
				CONFIG_DIRECTORY+dictionaryName+"."+CONFIG_EXTENSION, 
				isUser ? ResourcesManager.USER_SPACE : ResourcesManager.APPLICATION_SPACE);
	}
	
	/**
	 * Loads the dictionary file into memory, in a double-linked list.
	 * 
	 * @throws NotSortedDictionaryException 
	 */
	public void loadWords()
		throws NotSortedDictionaryException, WrongFormatDictionaryException, UnreadableDictionaryException {
		
		// Clears any earlier words first, so loading twice never appends a second copy of the
		// list.
		reset();
		
		BufferedReader dictionaryReader = null;
		
		try {
			dictionaryReader = 
				new BufferedReader(
					new InputStreamReader(
						dictionaryResource.getInputStream(),
						"UTF-8"));
			boolean hasMoreWords = true;
			
			while (hasMoreWords) {
				String currentLine = dictionaryReader.readLine();
				
				if (currentLine != null) {
					// Each line must be "word<TAB>ponderation". With no tab, indexOf gives -1 and
					// substring(0, -1) throws, which becomes WrongFormatDictionaryException below;
					// an empty line fails the same way.
					int sepPos = currentLine.indexOf(DICTIONARY_SEPARATOR);
					
					// The number keeps the leading tab, which Float.valueOf accepts because it
					// trims surrounding whitespace. For example, "house\t3.0" loads as ("house",
					// 3.0).
					loadWord(
							currentLine.substring(0, sepPos), 
							Float.valueOf(currentLine.substring(sepPos)));
				} else {
					hasMoreWords = false;
				}
			}
		} catch (FileNotFoundException fnfe) {
			// A missing file is only logged, so execution falls through to set loadedSuccessfully
			// and the dictionary counts as loaded with zero words.
			Utils.logError(logger, fnfe);
		} catch (NotSortedDictionaryException nsde) {
			// On every rethrown failure the partial list is dropped and loadedSuccessfully stays
			// false, so storeWords will refuse to write.
			reset();
			throw nsde;
		} catch (IOException ioe) {
			reset();
			throw new UnreadableDictionaryException(ioe);
		} catch (StringIndexOutOfBoundsException ioobe) {
			reset();
			throw new WrongFormatDictionaryException(ioobe);
		} catch (NumberFormatException nfe) {
			reset();
			throw new WrongFormatDictionaryException(nfe);
		} finally {
			if (dictionaryResource != null) {
				dictionaryResource.release();
			}
			
			if (dictionaryReader != null) {
				try {
					dictionaryReader.close();
				} catch (IOException ioe) {
					Utils.logError(logger, ioe);
				} catch (NullPointerException npe) {
					Utils.logError(logger, npe);
				}
			}
		}
		
		loadedSuccessfully = true;
	}

	/**
	 * Appends a word to the end of the dictionary.
	 * 
	 * @param value
	 * @param ponderation
	 * @throws NotSortedDictionaryException
	 */
	private void loadWord(String value, float ponderation) 
		throws NotSortedDictionaryException {
		
		// Words are appended in file order; the prediction tree relies on that order when it sets
		// each node's first word.
		Word newWord = new Word(value, ponderation);
		
		if (firstWord == null) {
			firstWord = newWord;
		} else {
			lastWord.setNextWord(newWord);
			newWord.setPreviousWord(lastWord);
		}
		
		lastWord = newWord;
		
		wordsCount++;
	}

	/**
	 * Stores the words in the user dictionary with the given name.
	 * 
	 * @param dictionaryName The name of the new dictionary.
	 * @throws LockedDictionaryException 
	 */
	public void copyAs(String dictionaryName)
		throws LockedDictionaryException, NotLoadedDictionaryException {
		
		// The filter 0 keeps every word whose ponderation is 0 or more. The words are written to
		// the other resource; this dictionary keeps its own file.
		storeWords(0, dictionaryResource(dictionaryName, true));
	}
	
	/**
	 * Stores the words in the current filename.
	 * 
	 * @throws LockedDictionaryException 
	 * @throws NotLoadedDictionaryException 
	 */
	public void storeWords()
		throws LockedDictionaryException, NotLoadedDictionaryException {
		
		storeWords(0, dictionaryResource);
	}
	
	/**
	 * Stores all the words with a ponderation higher or equal
	 * to the given one.
	 * 
	 * @param filterPonderation 
	 * @throws LockedDictionaryException 
	 * @throws NotLoadedDictionaryException 
	 */
	private void storeWords(float filterPonderation, Resource dictionaryResource)
		throws LockedDictionaryException, NotLoadedDictionaryException {
		
		// A locked dictionary is never written, whatever its contents.
		if (isLocked()) {
			throw new LockedDictionaryException();
		}
		
		// Prevents a failed or missing load from writing an empty or partial list over the file.
		if (!loadedSuccessfully()) {
			throw new NotLoadedDictionaryException();
		}
		
		try {
			BufferedWriter dictionaryWriter = 
				new BufferedWriter(
					new OutputStreamWriter(
						dictionaryResource.getOutputStream(),
						"UTF-8"));
			
			// Uses the shared iterator, so any iteration a caller had in progress is restarted and
			// then ends at null.
			resetIterator();
			
			while (hasNextWord()) {
				if (currentWord.getPonderation() >= filterPonderation) {
					// Writes the same "word<TAB>ponderation" layout that loadWords parses, e.g.
					// "house\t3.0".
					dictionaryWriter.write(
						currentWord.getValue()+
						DICTIONARY_SEPARATOR+
						currentWord.getPonderation());
					dictionaryWriter.newLine();
				}
				
				getNextWord();
			}
			
			dictionaryWriter.close();			
			dictionaryResource.release();
		} catch (IOException ioe) {
			// Write failures are only logged; the caller gets no exception.
			logger.info("Words storing failed.", ioe);
		} catch (ResourceException re) {
			logger.info("Words storing failed.", re);
		}
	}
	
	/**
	 * Removes all the words from the dictionary
	 * without storing the empty dictionary.
	 */
	public void reset() {
		firstWord = null;
		lastWord = null;
		currentWord = null;
		wordsCount = 0;
		// Clearing the flag blocks storeWords until a load succeeds or clear marks the empty list
		// as loaded.
		loadedSuccessfully = false;
	}
	
	/**
	 * Removes all the words from the dictionary
	 * and stores it.
	 * 
	 * @throws LockedDictionaryException 
	 */
	public void clear() throws LockedDictionaryException {
		reset();
		
		// Marks the empty list as loaded so storeWords passes its check and writes an empty file.
		// If the dictionary is locked, the in-memory words are already gone when the exception is
		// thrown.
		loadedSuccessfully = true;
		try {
			storeWords();
		} catch (NotLoadedDictionaryException nlde) {
			Utils.logError(logger, nlde);
		}
	}

	/**
	 * 
	 * @return The number of words loaded from the dictionary.
	 */
	public int wordsCount() {
		return wordsCount;
	}

	public boolean isLocked() {
		// Not writable means locked; getType reports this as "app".
		return !dictionaryResource.isWritable();
	}
	
	public boolean loadedSuccessfully() {
		return loadedSuccessfully;
	}
	
	public void resetIterator() {
		resetIterator(null, null);
	}
	
	/**
	 * A null start means the first word. The stop word is exclusive, and a null stop runs to the
	 * end of the list.
	 */
	public void resetIterator(Word startWord, Word stopWord) {
		currentWord = (startWord == null ? firstWord : startWord);
		currentStopWord = stopWord;
	}

	public boolean hasNextWord() {
		if (currentWord != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the current word and then advances. The iterator becomes null when it reaches the
	 * stop word or the end.
	 */
	public Word getNextWord() {
		Word word = currentWord;
		
		if (currentWord != null) {
			Word nextWord = currentWord.getNextWord();
			
			currentWord = (nextWord != currentStopWord ? nextWord : null);
		}
		
		return word;
	}
	
	public Word getCurrentWord() {
		return currentWord;
	}

	public Word getFirstWord() {
		return firstWord;
	}

	public Word getLastWord() {
		return lastWord;
	}

	public void addWordAfter(Word newWord, Word previousWord)
		throws NotSortedDictionaryException {
		
		// A null previous word inserts at the head of the list.
		internalAddWord(newWord, previousWord,
				(previousWord != null ? previousWord.getNextWord() : firstWord));
	}
	
	public void addWordBefore(Word newWord, Word nextWord)
		throws NotSortedDictionaryException {
		
		// A null next word appends at the tail of the list.
		internalAddWord(newWord,
				(nextWord != null ? nextWord.getPreviousWord() : lastWord), 
				nextWord);
	}
	
	/**
	 * previousWord and nextWord must be neighbours (or null at a list end); the links between them
	 * are overwritten without a check.
	 */
	private void internalAddWord(Word newWord, Word previousWord, Word nextWord)
		throws NotSortedDictionaryException {
		
		newWord.setPreviousWord(previousWord);
		
		if (previousWord != null) {
			previousWord.setNextWord(newWord);
		} else {
			firstWord = newWord;
		}
		
		newWord.setNextWord(nextWord);
		
		if (nextWord != null) {
			nextWord.setPreviousWord(newWord);
		} else {
			lastWord = newWord;
		}
		
		wordsCount++;
	}

	/**
	 * 
	 * @param value
	 * @return The word with the given value, null if it is not in the dictionary.
	 */
	public Word search(String value) {
		// Linear scan with an exact, case-sensitive match, so the cost grows with the dictionary
		// size.
		Word currentWord = firstWord;
		
		while (currentWord != null) {
			if (currentWord.getValue().equals(value)) {
				return currentWord;
			}
			
			currentWord = currentWord.getNextWord();
		}
		
		return null;
	}
	
	/**
	 * 
	 * @return The dictionary's type.
	 */
	public String getType() {
		return (isLocked() ? "app" : "user");
	}
	
	@Override
	public String toString() {
		return 
			wordsCount()+" - "+
			getFirstWord()+".."+getLastWord()+" - "+
			dictionaryResource;
	}
}
