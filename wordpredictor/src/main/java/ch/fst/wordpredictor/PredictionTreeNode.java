/*
 * Stores a character trie where each node keeps its children as a singly linked sibling list in
 * ascending char order and points to the first word filed under its prefix. getValue and getDepth
 * rebuild the prefix and depth by walking parent links up to the root, which has no parent and an
 * empty value. getOrCreateChildNode scans the siblings and inserts a new node at its sorted
 * position when none matches. getNextWord finds the first word of the following subtree by moving
 * to the next sibling or, if none, climbing toward the root.
 */
package ch.fst.wordpredictor;

import org.apache.log4j.Logger;

public class PredictionTreeNode {

	static Logger logger = Logger.getLogger(PredictionTreeNode.class);

	private char nodeChar;

	private PredictionTreeNode firstChildNode;

	private PredictionTreeNode nextBrotherNode;

	private PredictionTreeNode parentNode;

	private Word firstWord;

	public PredictionTreeNode(PredictionTreeNode parent, char nodeChar) {
		parentNode = parent;
		this.nodeChar = nodeChar;
	}

	public PredictionTreeNode() {
	}

	public Word getFirstWord() {
		return firstWord;
	}

	public void setFirstWord(Word firstWord) {
		this.firstWord = firstWord;
	}

	/**
	 * Requires hasWords(): firstWord is dereferenced directly, so a node without words throws
	 * NullPointerException here.
	 */
	public Word getPreviousWord() {
		return firstWord.getPreviousWord();
	}

	/**
	 * With root children 'a','b','c', node 'b' returns c's first word; for 'c', the last child,
	 * the search climbs to the parent and asks for its next sibling, ending with null at the root.
	 */
	public Word getNextWord() {
		return hasNextBrotherNode() ? getNextBrotherNode().getFirstWord()
				: (isRoot() ? null : getParentNode().getNextWord());
	}

	public boolean hasWords() {
		return firstWord != null;
	}

	public char getChar() {
		return nodeChar;
	}

	public String getValue() {
		return isRoot() ? "" : getParentNode().getValue() + getChar();
	}

	public int getDepth() {
		return isRoot() ? 0 : 1 + getParentNode().getDepth();
	}

	public boolean hasChildNode(char nodeChar) {
		return searchChildNode(nodeChar) != null;
	}

	public PredictionTreeNode getChildNode(Character nodeChar) {
		return searchChildNode(nodeChar);
	}

	/**
	 * Linear scan over the sibling list; it returns the first match, and duplicates cannot exist
	 * when nodes are added through getOrCreateChildNode.
	 */
	private PredictionTreeNode searchChildNode(char nodeChar) {
		for (PredictionTreeNode childNode = getFirstChildNode(); childNode != null; childNode = childNode
				.getNextBrotherNode()) {
			if (childNode.getChar() == nodeChar) {
				return childNode;
			}
		}
		return null;
	}

	public PredictionTreeNode getFirstChildNode() {
		return firstChildNode;
	}

	private void setFirstChildNode(PredictionTreeNode firstChildNode) {
		this.firstChildNode = firstChildNode;
	}

	public PredictionTreeNode getNextBrotherNode() {
		return nextBrotherNode;
	}

	public boolean hasNextBrotherNode() {
		return getNextBrotherNode() != null;
	}

	private void setNextBrotherNode(PredictionTreeNode nextBrotherNode) {
		this.nextBrotherNode = nextBrotherNode;
	}

	public PredictionTreeNode getOrCreateChildNode(char nodeChar) {
		PredictionTreeNode childNode = getChildNode(nodeChar);
		return childNode == null ? createChildNode(nodeChar) : childNode;
	}

	/**
	 * Keeps siblings sorted: with children a, c, e and new 'd', 'a' is not greater than 'd', so
	 * the loop stops at 'c' (its next, 'e', is not smaller) and 'd' is linked between c and e. The
	 * node goes to the head when the list is empty or its first char is greater. No duplicate
	 * check is made here.
	 */
	private PredictionTreeNode createChildNode(char nodeChar) {
		PredictionTreeNode newChildNode = new PredictionTreeNode(this,
				nodeChar);
		if (getFirstChildNode() == null
				|| getFirstChildNode().getChar() > nodeChar) {

			newChildNode.setNextBrotherNode(getFirstChildNode());
			setFirstChildNode(newChildNode);

		} else {
			PredictionTreeNode brotherNode = getFirstChildNode();
			for (; brotherNode.getNextBrotherNode() != null
					&& brotherNode.getNextBrotherNode().getChar() < nodeChar; brotherNode = brotherNode
					.getNextBrotherNode()) {
			}
			newChildNode.setNextBrotherNode(brotherNode.getNextBrotherNode());
			brotherNode.setNextBrotherNode(newChildNode);
		}
		return newChildNode;
	}

	/**
	 * Copies this node's first word into the parent and recurses upward, stopping at the root, at
	 * a node that is not its parent's first child, or at a standalone parent, whose own prefix is
	 * its first word and must be kept.
	 */
	public void updateParentsFirstWordIfNeeded() {
		if (!isRoot() && isFirstChildNode() && !getParentNode().isStandalone()) {
			getParentNode().setFirstWord(getFirstWord());
			getParentNode().updateParentsFirstWordIfNeeded();
		}
	}

	public PredictionTreeNode getParentNode() {
		return parentNode;
	}

	public boolean isRoot() {
		return getParentNode() == null;
	}

	public boolean isStandalone() {
		// Standalone means the node's prefix is itself a word, e.g. node "ca" whose first word is
		// "ca".
		return getFirstWord() != null && getValue().equals(getFirstWord().getValue());
	}

	public boolean isLeaf() {
		return getFirstChildNode() == null;
	}

	public boolean isFirstChildNode() {
		return isRoot() || this == getParentNode().getFirstChildNode();
	}

	@Override
	public String toString() {
		return "Node '" + getChar() + "' - firstWord: " + getFirstWord();
	}
}
