/*
 * Reads and writes word predictor settings in the config document inherited from
 * GraphicalModuleConfig. Formatting values sit under a "format" child of the root, and per-mode
 * values under "prediction" then "user" or "application". Most accessors locate nodes through
 * getChildNodeOrCreate. The words count instead uses getChildNode and falls back to 3 for user
 * mode or 7 for application mode when UnknownNodeException is thrown.
 */
package ch.fst.wordpredictor;

import ch.fst.hector.config.GraphicalModuleConfig;
import ch.fst.hector.config.exceptions.ConfigLoadingException;
import ch.fst.hector.config.exceptions.UnknownNodeException;

import org.w3c.dom.Node;

public class WPConfig extends GraphicalModuleConfig {

	private static String orientationNodeName = "orientation";
	protected static String upStateNodeName = "upStateColor";
	protected static String downStateNodeName = "downStateColor";
	protected static String userModeNodeName = "user";
	protected static String appModeNodeName = "application";
	protected static String wordsCountNodeName = "wordsCount";
	protected static String fileNodeName = "file";

	protected static int defaultAppModeWordsCount = 7;
	protected static int defaultUserModeWordsCount = 3;

	/**
	 * Integer mode codes; getPredictionModeNode maps only userMode to the "user" node, and any
	 * other value, not just appMode, selects "application".
	 */
	public static int userMode = 1;
	public static int appMode = 2;

	public WPConfig(String configName) throws ConfigLoadingException {
		super(configName);
	}

	@Override
	public float getDefaultRelFontSize() {
		return 0.05f;
	}

	private Node getPredictionNode() {
		return getChildNodeOrCreate(getRootNode(), "prediction");
	}

	private Node getFormatNode() {
		return getChildNodeOrCreate(getRootNode(), "format");
	}

	private Node getPredictionModeNode(int mode) {
		return getChildNodeOrCreate(getPredictionNode(),
				(mode == userMode ? userModeNodeName : appModeNodeName));
	}

	// Formatting properties

	public boolean getPredictionOrientation() {
		// True only when the text is exactly "horizontal"; "vertical" or any other text gives
		// false.
		return getValue(getChildNodeOrCreate(getFormatNode(), orientationNodeName)).equals(
				"horizontal");
	}

	public void setPredictionOrientation(boolean horizontal) {
		setNodeText(getChildNodeOrCreate(getFormatNode(), orientationNodeName),
				horizontal ? "horizontal" : "vertical");
	}

	/**
	 * The state argument is used directly as the child node name under "format", e.g.
	 * upStateNodeName or downStateNodeName.
	 */
	public String getPredictionColor(String state) {
		return getValue(getChildNodeOrCreate(getFormatNode(), state));
	}

	public void setPredictionColor(String state, String webColor) {
		setNodeText(getChildNodeOrCreate(getFormatNode(), state), webColor);
	}

	// Prediction mode properties

	public int getPredictionModeWordsCount(int mode) {
		try {
			return getIntValue(getChildNode(getPredictionModeNode(mode), wordsCountNodeName));
		} catch (UnknownNodeException une) {
			return (mode == userMode ? defaultUserModeWordsCount : defaultAppModeWordsCount);
		}
	}

	public void setPredictionModeWordsCount(int mode, int wordsCount) {
		setNodeText(getChildNodeOrCreate(getPredictionModeNode(mode), wordsCountNodeName), String
				.valueOf(wordsCount));
	}

	public String getPredictionModeFile(int mode) {
		return getValue(getChildNodeOrCreate(getPredictionModeNode(mode), fileNodeName));
	}

	public void setPredictionModeFile(int mode, String file) {
		setNodeText(getChildNodeOrCreate(getPredictionModeNode(mode), fileNodeName), file);
	}

	public static String dispMode(int mode) {
		// Like getPredictionModeNode, anything other than userMode is labelled "app".
		return mode == userMode ? "user" : "app";
	}
}
