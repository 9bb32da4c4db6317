package ch.fst.textzone;

import ch.fst.hector.Utils;
import ch.fst.hector.config.GraphicalModuleConfig;
import ch.fst.hector.config.exceptions.ConfigLoadingException;
import ch.fst.hector.config.exceptions.UnknownNodeException;
import ch.fst.hector.event.data.SpeakData;

import org.eclipse.swt.graphics.Point;
import org.w3c.dom.Node;

/**
 * Module configuration management
 */
public class TZConfig extends GraphicalModuleConfig
{
	private static String speakingModesNodeName = "speakingModes";
	private static String speakCharsNodeName = "speakChars";
	private static String speakWordsNodeName = "speakWords";
	private static String speakSentencesNodeName = "speakSentences";
	private static String separatorsNodeName = "separators";
	protected static String sentencesNodeName = "sentences";

	protected static String printerNodeName = "printer";
	protected static String printerNameNodeName = "name";
	protected static String printerDriverNodeName = "driver";

	protected static String selectionNodeName = "selection";
	protected static String startNodeName = "start";
	protected static String endNodeName = "end";

	/**
	 * Instantiates a new text zone configuration
	 * @param configName name of the configuration (and config file)
	 * @throws ConfigLoadingException loading failed
	 */
	public TZConfig(String configName) throws ConfigLoadingException 
	{
		super(configName);
	}
		
	/**
	 * Fixed value, not read from the configuration file.
	 */
	public float getDefaultRelFontSize() 
	{
		return 0.05F;
	}
	
	private Node getSpeakingModesNode() 
	{
		// Goes through getChildNodeOrCreate, so no UnknownNodeException is caught for this
		// section, unlike the separator and printer values below.
		return getChildNodeOrCreate(getRootNode(), speakingModesNodeName);
	}
	
	private Node getSeparatorsNode() 
	{
		return getChildNodeOrCreate(getRootNode(), separatorsNodeName);
	}
	
	/**
	 * Sets the speaking mode.
	 *
	 * @param speakingMode the speaking mode as a sum of masks 
	 * (SpeakData.CHAR_TYPE, SpeakData.WORD_TYPE and SpeakData.SENTENCE_TYPE)
	 */
	public void setSpeakingMode(int speakingMode) 
	{
		// Each flag is stored as the text "true" or "false". Bits other than the three masks are
		// not stored, so they are lost on the next read.
		setNodeText(getChildNodeOrCreate(getSpeakingModesNode(), speakCharsNodeName), String.valueOf(Utils.bitIsSet(speakingMode, SpeakData.CHAR_TYPE)));
		setNodeText(getChildNodeOrCreate(getSpeakingModesNode(), speakWordsNodeName), String.valueOf(Utils.bitIsSet(speakingMode, SpeakData.WORD_TYPE)));
		setNodeText(getChildNodeOrCreate(getSpeakingModesNode(), speakSentencesNodeName), String.valueOf(Utils.bitIsSet(speakingMode, SpeakData.SENTENCE_TYPE)));
	}
	
	/**
	 * Gets the speaking mode.
	 *
	 * @return the speaking mode, as a sum of masks 
	 * (SpeakData.CHAR_TYPE, SpeakData.WORD_TYPE and SpeakData.SENTENCE_TYPE)
	 */
	public int getSpeakingMode() 
	{
		// Rebuilt from the three stored flags. A flag that does not read as true leaves its bit
		// unset.
		int mode = 0;
		if (getBooleanValue(getChildNodeOrCreate(getSpeakingModesNode(), speakCharsNodeName) )) {
			mode = Utils.setBit(mode, SpeakData.CHAR_TYPE);
		}
		if (getBooleanValue(getChildNodeOrCreate(getSpeakingModesNode(), speakWordsNodeName) )) {
			mode = Utils.setBit(mode, SpeakData.WORD_TYPE);
		}
		if (getBooleanValue(getChildNodeOrCreate(getSpeakingModesNode(), speakSentencesNodeName) )) {
			mode = Utils.setBit(mode, SpeakData.SENTENCE_TYPE);
		}
		return mode;
	}
	
	/**
	 * The type string is used directly as the child node name. A type never stored gives "" rather
	 * than an exception.
	 */
	public String getSeparators(String type)
	{
		try {
			return getValue(getChildNode(getSeparatorsNode(), type));
		} catch (UnknownNodeException e) {
			return "";
		}
	}

	public void setSeparators(String type, String value)
	{
		setNodeText(getChildNodeOrCreate(getSeparatorsNode(), type), value);
	}
	
	private Node getPrinterNode() 
	{
		return getChildNodeOrCreate(getRootNode(), printerNodeName);
	}
	
	/**
	 * Gets the current printer name.
	 *
	 * @return the printer name
	 */
	public String getPrinterName()
	{
		try {
			return getValue(getChildNode(getPrinterNode(), printerNameNodeName ));
		} catch (UnknownNodeException e) {
			return "";
		}
	}
	
	/**
	 * Sets the current printer name.
	 *
	 * @param name the printer name
	 */
	public void setPrinterName(String name)
	{
		setNodeText(getChildNodeOrCreate(getPrinterNode(), printerNameNodeName ), name);
	}
	
	/**
	 * Gets the current printer driver.
	 *
	 * @return the printer driver
	 */
	public String getPrinterDriver()
	{
		try {
			return getValue(getChildNode(getPrinterNode(), printerDriverNodeName ));
		} catch (UnknownNodeException e) {
			return "";
		}
	}
	
	/**
	 * Sets the current printer driver.
	 *
	 * @param driver the printer driver
	 */
	public void setPrinterDriver(String driver)
	{
		setNodeText(getChildNodeOrCreate(getPrinterNode(), printerDriverNodeName), driver);
	}

	private Node getSelectionNode() 
	{
		return getChildNodeOrCreate(getRootNode(), selectionNodeName);
	}
	
	/**
	 * If either the start or the end node is missing, both values fall back to (0, 0), even when
	 * the other one exists.
	 */
	public Point getSavedSelection()
	{
		try {
			return new Point(
				getChildNodeIntValue(getSelectionNode() , startNodeName),
				getChildNodeIntValue(getSelectionNode() , endNodeName) );
		} catch (UnknownNodeException une) {
			return new Point(0, 0);
		}
	} 

	public void setSavedSelection(Point selection)
	{
		// Point.x holds the selection start and Point.y the end, matching getSavedSelection.
		setNodeText(getChildNodeOrCreate(getSelectionNode(), startNodeName), Integer.toString(selection.x));
		setNodeText(getChildNodeOrCreate(getSelectionNode(), endNodeName), Integer.toString(selection.y));
	}

}
