package ch.fst.alarm;

import ch.fst.hector.config.ModuleConfig;
import ch.fst.hector.config.exceptions.ConfigLoadingException;

/**
 * Configuration object for Alarm
 *
 */
public class AlarmConfig extends ModuleConfig {
    
    /**
     * These are the child node names under the config root. Renaming them makes earlier stored
     * values unreachable.
     */
    private static String soundNodeName = "sound";
    private static String volumeNodeName = "volume";
    
    /**
     * Construct an AlarmConfig object for the alarm with the given name.
     * @param configName the name of the alarm.
     * @throws ConfigLoadingException if an error happens while loading the configuration file
     */
    public AlarmConfig(String configName) throws ConfigLoadingException {
        super(configName);
    }
   
    /**
     * Returns the name of the file played when the associated alarm is triggered
     * @return the name of the file played when the associated alarm is triggered
     */
    public String getAlarmSound() {
        // Reading uses getChildNodeOrCreate, so a getter can add an empty node to the
        // configuration when it is absent.
        return getValue(getChildNodeOrCreate(getRootNode(), soundNodeName));
    }

    /**
     * Sets the name of the file played when the associated alarm is triggered
     * @param soundName the name of the file
     */
    public void setAlarmSound(String soundName) {
        setNodeText(getChildNodeOrCreate(getRootNode(), soundNodeName), soundName);
    }
    
    /**
     * Returns the initial volume of the associated alarm
     * @return the initial volume of the associated alarm
     */
    public int getAlarmVolume() {
        return getIntValue(getChildNodeOrCreate(getRootNode(), volumeNodeName));
    }
    
    /**
     * Sets the initial volume of the associated alarm
     * @param volume the initial volume of the associated alarm
     */
    public void setAlarmVolume(int volume) {
        // The volume is stored as text, so 75 is written as "75" and read back through
        // getIntValue.
        setNodeText(getChildNodeOrCreate(getRootNode(), volumeNodeName), String.valueOf(volume));
    }
    
}
