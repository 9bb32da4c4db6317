package ch.fst.alarm;

import ch.fst.hector.config.ModuleConfig;
import ch.fst.hector.config.exceptions.ConfigLoadingException;
import ch.fst.hector.event.data.EventData;
import ch.fst.hector.event.data.SynchronisationData;
import ch.fst.hector.module.NonGraphicalModule;
import ch.fst.hector.module.exceptions.ModuleActivationException;
import ch.fst.hector.module.exceptions.ModuleDesactivationException;
import ch.fst.hector.sound.SoundNotFoundException;
import ch.fst.hector.sound.SoundPlayer;
import ch.fst.hector.ui.configuration.ConfigurationCenter;
import ch.fst.hector.ui.configuration.ConfigurationTab;
import ch.fst.hector.ui.menu.InternalMenuBar;
import ch.fst.hector.ui.window.WindowsManager;
import ch.fst.hector.ui.workspace.WorkSpace;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;

/**
 * Module playing an alarm sound.
 *
 */
public class Alarm extends NonGraphicalModule {
  
	static Logger logger = Logger.getLogger(Alarm.class);
	
	/**
	 * The object playing sounds.
	 **/
    private SoundPlayer soundPlayer;
    /**
     * The name of the sound that will be played.
     **/
    private String soundName;
    /**
     * The initial volume of the alarm. 
     **/
    private int volume;
    
    /**
     * Construct an Alarm.
     * @see NonGraphicalModule
     * @param moduleFileName the name of the module file where its resources are defined
     * @param language the current language
     */
    public Alarm(String moduleFileName, String language) {
        super(moduleFileName, language);
    }
    
    /**
     * @see ch.fst.hector.module.NonGraphicalModule#newModuleConfigurationTab(ch.fst.hector.ui.configuration.ConfigurationCenter, ch.fst.hector.ui.workspace.WorkSpace)
     */
    public ConfigurationTab newModuleConfigurationTab(ConfigurationCenter configurationCenter, WorkSpace workSpace) {
    	return new AlarmConfigurationTab(this, configurationCenter, getLocalizer(), workSpace);
    }

    /**
     * @throws ConfigLoadingException 
     * @see Module#newModuleConfig().
     */
    public ModuleConfig newModuleConfig() throws ConfigLoadingException {
        return new AlarmConfig(getInternalName());
    }
    
    /**
     * Turn the alarm off
     * @see Module#receive(String, EventData)
     */
    public void receive(String senderName, EventData data) {
        // Only a SynchronisationData event whose state is false has an effect: it stops the alarm.
        // A true state never starts it, and any other event type is ignored.
        if (data instanceof SynchronisationData) {
            if (! ((SynchronisationData)data).getState()) {
                stopAlarm();
            }
        }
    }

    /**
     * @see ch.fst.hector.module.NonGraphicalModule#loadModuleConfiguration()
     */
    public void loadModuleConfiguration() {
    	setSoundName(getConfiguration().getAlarmSound());
    	setVolume(getConfiguration().getAlarmVolume());
    }

    /**
     * @see ch.fst.hector.module.NonGraphicalModule#storeModuleConfiguration()
     */
    public void storeModuleConfiguration() {
        getConfiguration().setAlarmSound(getSoundName());
        getConfiguration().setAlarmVolume(getVolume());
    }
    
    /**
     * @see Module#registerModuleEvents()
     */
    protected void registerModuleEvents() {
    }
    
    /**
     * @see ch.fst.hector.module.NonGraphicalModule#registerActions()
     */
    protected void registerActions() {
    	// These action names are the same strings used as action keys in populateMenuBar, and they
    	// match the public methods toggleAlarm, startAlarm and stopAlarm.
    	registerAction("toggleAlarm");
    	registerAction("startAlarm");
    	registerAction("stopAlarm");
    }

    /**
     * Install alarm menubar into hector's one.
     * @see ch.fst.hector.ui.menu.InternalMenuBar
     */
    public void populateMenuBar(InternalMenuBar menubar) {
        menubar.addMenuItemAfter("/edit", "/alarm", getLocalizer(), 0, "");
        menubar.addMenuItemInto("/alarm", "/alarm/startAlarm", getLocalizer(), SWT.ALT | 'A', "startAlarm");
        menubar.addMenuItemAfter("/alarm/startAlarm", "/alarm/stopAlarm", getLocalizer(), SWT.ALT | SWT.SHIFT | 'A', "stopAlarm");        
    }

    /**
     * @see NonGraphicalModule#activate(WorkSpace)
     */
    public void activate(WorkSpace workSpace) throws ModuleActivationException {
        // The player is created here, before super.activate, and a new one is made on each
        // activation. toggleAlarm, startAlarm, stopAlarm and desactivate all dereference it, so
        // they throw a NullPointerException if called before activate.
        soundPlayer = new SoundPlayer();
        super.activate(workSpace);
    }
    
    /**
     * @see NonGraphicalModule#desactivate()
     */
    public void desactivate() throws ModuleDesactivationException {
        // Stop the sound before the superclass deactivates, so a playing alarm does not outlive
        // the module.
        soundPlayer.stopSoundPlayer();
        super.desactivate();
    }    
    
    /**
     * @see ch.fst.hector.module.Module#getConfiguration()
     */
    public AlarmConfig getConfiguration() {
    	// The cast holds because newModuleConfig always returns an AlarmConfig.
    	return (AlarmConfig) super.getConfiguration();
    }
    
    /**
     * Start or stop the alarm depending of the current state of the alarm.
     */
    public void toggleAlarm() {
    	// The choice is made from the player's state, so it stays correct however the sound was
    	// started or stopped.
    	if (soundPlayer.isPlaying()) {
    		stopAlarm();
    	} else {
    		startAlarm();
    	}
    }
    
    /**
     * Start the alarm
     */
    public void startAlarm() {
        // Volume is pushed to the player only here. A setVolume call takes effect the next time
        // the alarm starts, not on a sound already playing.
        soundPlayer.setVolume(getVolume());
        try {
            soundPlayer.asyncPlaySound(getSoundResource(getSoundName(), true));
        } catch (SoundNotFoundException snfe) {
            // A missing sound is reported in an error box instead of propagating, and the alarm
            // stays silent.
            WindowsManager.displayErrorBox(getLocalizer(), snfe);
        }
    }
    
    /**
     * Stop the alarm
     */
    public void stopAlarm() {
        soundPlayer.stopSoundPlayer();
    }
    
    /**
     * @return the initial volume
     */
    public int getVolume() {
        return volume;
    }
    
    /**
     * Sets the initial volume of the alarm.
     * @param volume the volume of the alarm
     */
    public void setVolume(int volume) {
        this.volume = volume;
    }
    
    /**
     * @return the name of the sound played when the alarm is triggered
     */
    public String getSoundName() {
        return soundName;
    }
    
    /**
     * The name of the sound played when the alarm is triggered
     * @param name the name of the sound
     */
    public void setSoundName(String name) {
        soundName = name;
    }
}
