package ch.fst.alarm;

import ch.fst.hector.Utils;
import ch.fst.hector.localization.Localizer;
import ch.fst.hector.module.Module;
import ch.fst.hector.sound.SoundNotFoundException;
import ch.fst.hector.sound.SoundPlayer;
import ch.fst.hector.sound.SoundResource;
import ch.fst.hector.ui.UIFactory;
import ch.fst.hector.ui.configuration.ConfigurationCenter;
import ch.fst.hector.ui.configuration.ModuleConfigurationTab;
import ch.fst.hector.ui.workspace.WorkSpace;

import org.apache.log4j.Logger;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Scale;

/**
 * A tab allowing the user to configure the alarm.
 *
 */
public class AlarmConfigurationTab extends ModuleConfigurationTab {
	
	static Logger logger = Logger.getLogger(AlarmConfigurationTab.class);
	
	/**
	 * A SWT combo containing the name of the sounds in the Alarm's sounds directory.
	 */
	private Combo soundCombo;
	
	/**
	 * A SWT scale used to choose the default volume of the alarm.
	 */
	private Scale volumeScale;
	
	/**
	 * A sound player used to test the sound when users change values in the tab.
	 */
	private SoundPlayer testPlayer;
	
	/**
	 * A button linked to a SoundPlayer to test the selected sound.
	 */
	private Button testButton;

	/**
	 * Construct the AlarmConfigurationTab.
	 * @see ModuleConfigurationTab#ModuleConfigurationTab(Module, ConfigurationCenter, Localizer, WorkSpace)
	 * @param configuredModule the module configured using this tab
	 * @param configurationCenter the configuration center 
	 * @param localizer used to localize the tab
	 * @param workSpace the workspace
	 */
	public AlarmConfigurationTab(
	        Module configuredModule, 
	        ConfigurationCenter configurationCenter, 
	        Localizer localizer,
	        WorkSpace workSpace) {
	    super(configuredModule, configurationCenter, localizer, workSpace);
	}
		
	/**
     * @see ch.fst.hector.ui.configuration.ModuleConfigurationTab#constructModuleTab(Composite)
     */
    protected void constructModuleTab(Composite moduleConfigurationComposite) {
        moduleConfigurationComposite.setLayout(UIFactory.newGridLayout(1));
        constructAlarmSettingGroup(moduleConfigurationComposite);
    }

    /**
     * @see ch.fst.hector.ui.configuration.ConfigurationTab#resetTabUI(). 
     */
    public void resetTabUI() {
        // testPlayer exists only after loadModuleConfigInTab, and the tab may be reset before
        // that.
        if (testPlayer != null)
            testPlayer.stopSoundPlayer();
    }
    
	/**
	 * @see ModuleConfigurationTab#loadModuleConfigInTab()
	 */
	public void loadModuleConfigInTab() {
        // Values come from the Alarm module's fields, not straight from AlarmConfig.
        soundCombo.setText(getAlarmModule().getSoundName());
		volumeScale.setSelection(getAlarmModule().getVolume());
        // The player must exist before changeTestVolume, and before any test button or combo
        // event, because those dereference it.
        testPlayer = new SoundPlayer();
        changeTestVolume();
	}

	/**
	 * @see ModuleConfigurationTab#storeModuleConfigFromTab()
	 */
	public void storeModuleConfigFromTab() {
		// This writes only to the module's fields. Alarm.storeModuleConfiguration copies them into
		// AlarmConfig.
		getAlarmModule().setSoundName(getSoundName());
		getAlarmModule().setVolume(getVolume());
	}

	/**
	 * Construct a SWT Group which contains the widgets used to set the 
	 * settings of the alarm and the button used to test the associated alarm.
	 * @param parentComposite the parent composite in which the group will be inserted.
	 */
    private void constructAlarmSettingGroup(Composite parentComposite) {
        
        Group alarmGroup = UIFactory.newGroup(
                parentComposite, UIFactory.groupName(getLocalizer(), "settings")); 
        alarmGroup.setLayout(UIFactory.newGridLayout(2));
        alarmGroup.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | 
                                              GridData.HORIZONTAL_ALIGN_CENTER));
        
        // The combo offers the file names found in the module's sounds directory.
        String[] sounds = getAlarmModule().listModuleDirectory(SoundResource.SOUNDS_DIRECTORY);
        soundCombo = UIFactory.newCombo(alarmGroup, UIFactory.labelName(getLocalizer(), "sound"), sounds); //$NON-NLS-1$
        soundCombo.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	// Changing the sound stops any test in progress, so the playing sound never
            	// differs from the selection.
            	stopTestSound();
            }
        });
        
        // The range is 0 to 100, and the selection is handed unchanged to SoundPlayer.setVolume.
        volumeScale = UIFactory.newScale(alarmGroup, UIFactory.labelName(getLocalizer(), "volume"), 0, 100); //$NON-NLS-1$
        volumeScale.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                    // The volume is applied live to the test player, unlike the alarm, which picks
                    // up its volume only on start.
                    changeTestVolume();
            }
        });

        testButton = UIFactory.newPushButton(alarmGroup, UIFactory.buttonName(getLocalizer(), "startTest"), new SelectionAdapter() { //$NON-NLS-1$
            public void widgetSelected(SelectionEvent e) {
                 toggleTestSound();
            }                
        });
        // The button spans both columns of the group's 2-column grid.
        testButton.setLayoutData(UIFactory.newCenteredGridData(2));
    }

    /**
     * Start the test sound if it isn't playing, otherwise stop it.
     */
    void toggleTestSound() {
    	// The player's state decides the action, not the button label.
    	if (testPlayer.isPlaying()) {
    		stopTestSound();
    	} else {
    		startTestSound();
    	}
    }
    
    /**
     * Start the sound associated to the combo and replace the text of the button
     * with the "stopTest" key.
     */
    private void startTestSound() {
        try {
            // The label is switched before playing. If the sound is not found it is restored
            // below, so the label matches the player.
            testButton.setText(UIFactory.buttonName(getLocalizer(), "stopTest")); //$NON-NLS-1$
            testPlayer.asyncPlaySound(getAlarmModule().getSoundResource(getSoundName(), true));            
        } catch (SoundNotFoundException snfe) {
            // A failed test is only logged, with no error box as in Alarm.startAlarm.
            Utils.logError(logger, snfe);
            testButton.setText(UIFactory.buttonName(getLocalizer(), "startTest")); //$NON-NLS-1$
        }
    }

    /**
     * Stops the current sound played and restore the text of the button
     * with the "startTest" key.
     */
    void stopTestSound() {
        testButton.setText(UIFactory.buttonName(getLocalizer(), "startTest")); //$NON-NLS-1$
        testPlayer.stopSoundPlayer();
    }

    /**
     * @return The name of the sound test
     */
    private String getSoundName() {
        return soundCombo.getText();
    }

    /**
     * @return The configured alarm of type Alarm
     */
    private Alarm getAlarmModule() {
        // The cast holds because Alarm.newModuleConfigurationTab passes the Alarm itself as the
        // configured module.
        return (Alarm)getConfiguredObject();
    }
    
    /**
     * @return The volume of the alarm in the tab.
     */
    private int getVolume() {
        return volumeScale.getSelection();
    }
    
    /**
     * Applies the volume chosen in the tab to the test player.
     */
    void changeTestVolume() {
        testPlayer.setVolume(getVolume());
    }
    
}
