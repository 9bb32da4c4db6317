package ch.fst.codes;

import ch.fst.hector.config.GraphicalModuleConfig;
import ch.fst.hector.config.exceptions.ConfigLoadingException;

import org.w3c.dom.Node;

/**
 * CBMConfig defines some of the configuration items related to the CodeBasedMemory module. In
 * particular, this consists of translation modes that this module can use.
 */
public class CBMConfig extends GraphicalModuleConfig {

  /**
   * These strings are the XML element names under the root, so renaming one leaves values saved
   * under the old name unread.
   */
  private static String translationModesNodeName = "translationModes";

  private static String translateAtWordEndNodeName = "atWordEnd";

  private static String translateAfterRepetitionNodeName = "afterRepetition";

  /**
   * Constructs a CBMConfig and loads its content from the xml file whose name is passed as the
   * configName parameter. If the file cannot be found or opened a ConfigLoadingException will be
   * thrown.
   * 
   * @param configName
   * @throws ConfigLoadingException
   */
  public CBMConfig(String configName) throws ConfigLoadingException {
    super(configName);
  }

  /**
   * A fixed value that no element in the configuration file can change.
   */
  public float getDefaultRelFontSize() {
    return 0.1f;
  }

  // Get methods to read configuration elements values
  private Node getTranslationModesNode() {
    // Each getter and setter goes through this parent element, so both translation flags are kept
    // under the same "translationModes" element.
    return getChildNodeOrCreate(getRootNode(), translationModesNodeName);
  }

  /**
   * Sets whether translation has to be performed when reaching the end of a word
   * 
   * @param activated
   *          whether translation at word end has to be activated or not
   */
  public void setTranslateAtWordEnd(boolean activated) {
    // Saves the flag as the text "true" or "false", which getTranslateAtWordEnd reads back from
    // the same child element.
    setNodeText(getChildNodeOrCreate(getTranslationModesNode(), translateAtWordEndNodeName), String
        .valueOf(activated));
  }

  /**
   * Gets the translation at word end activation.
   * 
   * @return a boolean if translation when word end is activated /deactivated
   */
  public boolean getTranslateAtWordEnd() {
    return getBooleanValue(getChildNodeOrCreate(getTranslationModesNode(),
        translateAtWordEndNodeName));
  }

  /**
   * Sets whether auto-repeat has to be applied after translation.
   * 
   * @param activated
   *          whether the repetition is applied after translation
   */
  public void setTranslateAfterRepetition(boolean activated) {
    // Setter and getter must name the same child element, or a saved value will not be read back.
    setNodeText(getChildNodeOrCreate(getTranslationModesNode(),
        translateAfterRepetitionNodeName), String.valueOf(activated));
  }

  /**
   * Gets the auto-repeat activation.
   * 
   * @return a boolean whether automatic repetition is activated or not
   */
  public boolean getTranslateAfterRepetition() {
    return getBooleanValue(getChildNodeOrCreate(getTranslationModesNode(),
        translateAfterRepetitionNodeName));
  }

}
