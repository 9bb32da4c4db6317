package ch.fst.triggers;

import ch.fst.hector.Utils;
import ch.fst.hector.config.ModuleConfig;
import ch.fst.hector.config.exceptions.ConfigLoadingException;
import ch.fst.hector.config.exceptions.UnknownNodeException;
import ch.fst.hector.event.data.ContactorData;

import org.w3c.dom.Node;

/**
 * Stores each trigger as a trigger element under the triggers node, keyed by its index attribute.
 * Each setting is a child element whose text is the value.
 */
public class TriggersConfig extends ModuleConfig {
	
	private static String triggersNodeName = "triggers";
	private static String triggerNodeName = "trigger";
	private static String indexParamName = "index";
	private static String buttonParam = "button";
	private static String purposeParam = "purpose";
	private static String modeParam = "mode";
	private static String thresholdParam = "threshold";
	private static String interDelayParam = "interDelay";
	private static String repetitionDelayParam = "repetitionDelay";
	private static String beepParam = "beep";
	private static String volumeParam = "volume";
	
	/**
	 * Valid indexes are 0 to 2, which the default purposes below map to mouse and the two
	 * contactors.
	 */
	public static int TRIGGERS_COUNT = 3;
	
	/**
	 * Lower bounds in milliseconds, the same unit Trigger schedules with.
	 */
	public static int MIN_THRESHOLD = 100;
	public static int MIN_REPETITION_DELAY = 250;
	public static int MIN_INTER_DELAY = 100;

	public TriggersConfig(String configName)
			throws ConfigLoadingException {
		super(configName);
	}

	public Node getTriggersNode() {
		return getChildNodeOrCreate(getRootNode(), triggersNodeName);
	}

	public Node getTriggerNode(int index) throws UnknownNodeException {
		Node triggersNode = getTriggersNode();
		return getNode(triggersNode, triggerExpression(index));
	}
	
	
	/** Returns the xpath expression for a given trigger index */
	private String triggerExpression(int index) {
		// Index 2 gives "trigger[@index = 2]".
		return triggerNodeName + "[@" + indexParamName + " = " + index + "]";
	}
	
	private boolean hasTrigger(int index) {
		// Path from the root node, e.g. "triggers/trigger[@index = 2]".
		return hasItem(triggersNodeName + "/" + triggerExpression(index));
	}
	
	private void createTrigger(int index) {
		addItem(getTriggersNode(), triggerNodeName, indexParamName, Integer.toString(index));
	}

	/**
	 * Creates the trigger element and the parameter element when they are missing, so a setter
	 * works on an empty config.
	 */
	public void setTriggerParam(int index,
			String param, String value) throws UnknownNodeException {
		if (!hasTrigger(index))
			createTrigger(index);
		setNodeText(getChildNodeOrCreate(getTriggerNode(index), param), value);
	}

	public void setTriggerIntParam(int index, String param, int value) throws UnknownNodeException {
		setTriggerParam(index, param, Integer.toString(value));
	}

	private String getTriggerParam(int index,
			String param) {
		try {
			return getValue(getTriggerNode(index), param);
		} catch (UnknownNodeException une) {
			if (logger.isDebugEnabled())
				logger.debug(une);
		}
		// A missing trigger or parameter reads as "".
		return "";
	}

	private int getTriggerIntParam(int index, String param) {
		try {
			return getIntValue(getTriggerNode(index), param);
		} catch (UnknownNodeException une) {
			if (logger.isDebugEnabled())
				logger.debug(une);
		}
		// A missing value reads as 0. For threshold, delays and volume, 0 turns the feature off,
		// since Trigger only acts on values above 0.
		return 0;
	}
	
	
	/**
	 * Sets the trigger mode (up or down) in the configuration
	 * @param index
	 * @param mode
	 */
	public void setTriggerMode(int index, boolean mode) {
		// The setters log a failure and swallow it, so callers get no error.
		try {
			setTriggerParam(index, modeParam,
					ContactorData.mode2String(mode)); 
		} catch (UnknownNodeException une) {
			Utils.logError(logger, une);
		}
	}

	public boolean getTriggerMode(int index) {
		return ContactorData.string2Mode
			(getTriggerParam(index, modeParam));
	}
	
	
	/**
	 * Sets the trigger 'assigned' value 
	 * @param index
	 * @param purpose
	 */
	public void setTriggerPurpose(int index, int purpose) {
		try {
			setTriggerParam(index, purposeParam, Trigger.purpose2String(purpose));
		} catch (UnknownNodeException une) {
			Utils.logError(logger, une);
		}
	}

	public int getTriggerPurpose(int index) {
		int purpose = Trigger.string2Purpose(getTriggerParam(index, purposeParam));
		// Index 0 gives 1 (MOUSE), 1 gives CONTACTOR_1 and 2 gives CONTACTOR_2.
		if (purpose == 0)
			purpose = index+1;	// default is always contactor+1
		return purpose;
	}
	

	/**
	 * Sets the trigger button in the configuration
	 * @param index
	 * @param button
	 */
	public void setTriggerButton(int index, int button) {
		try {
			setTriggerIntParam(index, buttonParam, button);
		} catch (UnknownNodeException une) {
			Utils.logError(logger, une);
		}
	}

	public int getTriggerButton(int index) {		 
		int button = getTriggerIntParam(index, buttonParam);
		// A stored 0 reads as unset, so button 0 cannot be kept; index 0 defaults to button 1.
		if (button == 0)
			return index+1;	// default is always button+1
		return button;
	}


	/** Sets the button min down time to trigger the event
	 * @param threshold
	 */
	public void setTriggerThreshold(int index, int threshold) {
		try {
			setTriggerIntParam(index, thresholdParam, threshold);
		} catch (UnknownNodeException une) {
			Utils.logError(logger, une);
		}
	}
	
	/** Gets the button min down time to trigger the event
	 */
	public int getTriggerThreshold(int index) {
		// 0 when absent, meaning the action fires on the down with no hold time.
		return getTriggerIntParam(index, thresholdParam);
	}


	/** Sets the mouse inter delay after which a down event can be triggered again
	 * @param interDelay
	 */
	public void setTriggerInterDelay(int index, int interDelay) {
		try {
			setTriggerIntParam(index, interDelayParam, interDelay);
		} catch (UnknownNodeException une) {
			Utils.logError(logger, une);
		}
	}

	/** Gets the mouse inter delay after which a down event can be triggered again
	 */
	public int getTriggerInterDelay(int index) {
		return getTriggerIntParam(index, interDelayParam);
	}

	
	/** Sets the repetition delay on/off, to auto trigger a down action */
	public void setTriggerRepetitionDelay(int index, int repetitionDelay) {
		try {
			setTriggerIntParam(index, repetitionDelayParam, repetitionDelay);
		} catch (UnknownNodeException une) {
			Utils.logError(logger, une);
		}
	}
	
	/** Gets the repetition delay on/off, to auto trigger a down action
	 */
	public int getTriggerRepetitionDelay(int index) {
		return getTriggerIntParam(index, repetitionDelayParam);
	}

	
	/**
	 * Sets the corresponding mouse trigger beep name
	 */
	public void setTriggerBeepName(int index, String beepName) {
		try {
			setTriggerParam(index, beepParam, beepName);
		} catch (UnknownNodeException une) {
			Utils.logError(logger, une);
		}
	}
	
	/**
	 * @return the beep name
	 */
	public String getTriggerBeepName(int index) {
		return getTriggerParam(index, beepParam);
	}

	/**
	 * Sets the corresponding mouse trigger beep volume
	 */
	public void setTriggerBeepVolume(int index, int beepVolume) {
		try {
			setTriggerIntParam(index, volumeParam, beepVolume);
		} catch (UnknownNodeException une) {
			Utils.logError(logger, une);
		}
	}
	
	/**
	 * @return the beep volume
	 */
	public int getTriggerBeepVolume(int index) {
		return getTriggerIntParam(index, volumeParam);
	}

}
