/*
 * Holds a dictionary word with a float weight ("ponderation"), a used flag and links to its
 * neighbours, forming a doubly linked list. The link setters reject any neighbour that breaks
 * strictly ascending String order. equals and hashCode use only the value, while compareTo orders
 * by ponderation. As a result, two different words can compare as 0, and sorting with compareTo
 * orders by weight, not spelling.
 */
package ch.fst.wordpredictor;

import ch.fst.wordpredictor.exceptions.NotSortedDictionaryException;

public class Word implements Comparable<Word> {

	private String value;
	private float ponderation;
	private Word nextWord;
	private Word previousWord;
	private boolean used;

	public Word(String value, float ponderation) {
		setValue(value);
		setPonderation(ponderation);
	}

	public Word(String value, float ponderation, int index) {
		setValue(value);
		setPonderation(ponderation);
	}

	public int compareTo(Word comparisonWord) {
		return Float.compare(getPonderation(), comparisonWord.getPonderation());
	}

	@Override
	public boolean equals(Object otherWord) {
		if (otherWord == null) {
			return false;
		}
		if (otherWord instanceof Word) {
			return getValue().equals(((Word) otherWord).getValue());
		}
		return false;
	}

	@Override
	public int hashCode() {
		return getValue().hashCode();
	}

	@Override
	public String toString() {
		return value + "[" + ponderation + "]";
	}

	public void setPonderation(float ponderation) {
		this.ponderation = ponderation;
	}

	public float getPonderation() {
		return ponderation;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public boolean isUsed() {
		return used;
	}

	public void setUsed(boolean used) {
		this.used = used;
	}

	public Word getPreviousWord() {
		return previousWord;
	}

	// Throws an exception if the alphabetic order is not respected
	public void setPreviousWord(Word prevWord)
			throws NotSortedDictionaryException {
		// With value "cat", previous "car" passes, while "cat" or "dog" throws, so equal
		// neighbours are rejected as well. Null clears the link. Only this side is set; the other
		// word's nextWord is left unchanged.
		if (prevWord != null && value.compareTo(prevWord.getValue()) <= 0) {
			throw new NotSortedDictionaryException("Word '"
					+ prevWord.getValue() + "' not smaller than '" + value
					+ "'.");
		}
		previousWord = prevWord;
	}

	public Word getNextWord() {
		return nextWord;
	}

	// Throws an exception if the alphabetic order is not respected
	public void setNextWord(Word nextWord)
			throws NotSortedDictionaryException {
		// Mirror of setPreviousWord: the next word must be strictly greater, e.g. "cat" accepts
		// "cow" and rejects "car" or "cat".
		if (nextWord != null && value.compareTo(nextWord.getValue()) >= 0) {
			throw new NotSortedDictionaryException("Word '"
					+ nextWord.getValue() + "' not greater than '" + value
					+ "'.");
		}
		this.nextWord = nextWord;
	}

	public char charAt(int index) {
		// Delegates to String.charAt, so an index outside 0 to length()-1 throws
		// StringIndexOutOfBoundsException.
		return getValue().charAt(index);
	}

	public int length() {
		return getValue().length();
	}
}
