package ch.fst.hector.speech;

import ch.fst.hector.config.ModuleConfig;
import ch.fst.hector.config.exceptions.ConfigLoadingException;
import ch.fst.hector.config.exceptions.UnknownNodeException;

import org.w3c.dom.Node;

/**
 * This is the implementation (prototype) of the Voices Manager configuration
 */
public class VMConfig extends ModuleConfig {
	public static String voiceNodeName = "voice";

	private static String parametersNodeName = "parameters";
	private static String defaultsNodeName = "useDefaults";
	private static String pitchNodeName = "pitch";
	private static String rateNodeName = "rate";
	private static String volumeNodeName = "volume";

	/**
	 * Creates a new VM configuration
	 * 
	 * @param configName
	 * @throws ConfigLoadingException
	 */
	public VMConfig(String configName) throws ConfigLoadingException {
		super(configName);
	}

	/**
	 * The parameters node is created on first access, so even reads add it to the configuration.
	 */
	private Node getParametersNode() {
		return getChildNodeOrCreate(getRootNode(), parametersNodeName);
	}

	/**
	 * Sets the selected voice id
	 * 
	 * @param voiceId
	 *            the id of the voice to set
	 */
	public void setVoiceId(String voiceId) {
		setNodeText(getChildNodeOrCreate(getRootNode(), voiceNodeName), voiceId);
	}

	/**
	 * Returns the selected voice id
	 * 
	 * @return the selected voice id
	 */
	public String getVoiceId() {
		// A missing voice node is created on read. VoicesManager falls back to the TTS default
		// voice when this id is empty.
		return getValue(getChildNodeOrCreate(getRootNode(), voiceNodeName));
	}

	/**
	 * The parameter name becomes a child element of parameters, and the value is stored as decimal
	 * text, e.g. 50 becomes "50".
	 */
	public void setVoiceParameter(String parameter, int value) {
		setNodeText(getChildNodeOrCreate(getParametersNode(), parameter), Integer.toString(value));
	}

	/**
	 * Sets the speaking pitch
	 */
	public void setPitch(int pitch) {
		setVoiceParameter(pitchNodeName, pitch);
	}

	/**
	 * Sets the speaking rate
	 */
	public void setRate(int rate) {
		setVoiceParameter(rateNodeName, rate);
	}

	/**
	 * Sets the speaking volume
	 */
	public void setVolume(int volume) {
		setVoiceParameter(volumeNodeName, volume);
	}

	public int getVoiceParameter(String parameter) {
		// A missing parameter node is created on read, like the voice node.
		return getIntValue(getChildNodeOrCreate(getParametersNode(), parameter));
	}

	/**
	 * Gets the speaking pitch
	 * 
	 * @return the speaking pitch
	 */
	public int getPitch() {
		return getVoiceParameter(pitchNodeName);
	}

	/**
	 * Gets the speaking rate
	 * 
	 * @return the speaking rate
	 */
	public int getRate() {
		return getVoiceParameter(rateNodeName);
	}

	/**
	 * Gets the speaking volume
	 * 
	 * @return the speaking volume
	 */
	public int getVolume() {
		return getVoiceParameter(volumeNodeName);
	}

	/**
	 * Sets whether this voices manager will use default values for this voice
	 * or not.
	 * 
	 * @param defaults
	 *            A boolean
	 */
	public void setUseDefaults(boolean defaults) {
		setNodeText(getChildNodeOrCreate(getParametersNode(), defaultsNodeName), Boolean.toString(defaults));
	}

	/**
	 * @return whether default voice values are used; <code>true</code> if
	 *         nothing is stored
	 */
	public boolean getUseDefaults() {
		// Uses getChildNode rather than the creating variant, so a missing node raises
		// UnknownNodeException and defaults count as on.
		try {
			return getBooleanValue(getChildNode(getParametersNode(), defaultsNodeName));
		} catch (UnknownNodeException une) {
			return true;
		}
	}
}
