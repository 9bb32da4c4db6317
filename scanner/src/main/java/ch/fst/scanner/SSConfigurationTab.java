package ch.fst.scanner;

import ch.fst.hector.config.exceptions.ConfigStoringException;
import ch.fst.hector.localization.Localizer;
import ch.fst.hector.module.Module;
import ch.fst.hector.ui.HidableComposite;
import ch.fst.hector.ui.UIFactory;
import ch.fst.hector.ui.configuration.ConfigurationCenter;
import ch.fst.hector.ui.configuration.ModuleConfigurationTab;
import ch.fst.hector.ui.scan.Scannable;
import ch.fst.hector.ui.workspace.WorkSpace;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

/**
 * ConfigurationTab of the screen scanner module.
 */
public class SSConfigurationTab extends ModuleConfigurationTab
{
    // radio button that indicates vertical scanning (move cursor up and down)
    private Button verticalScanningButton;
    // radio button that indicates horizontal scanning (move cursor forward and backward)
    private Button horizontalScanningButton;
    // radio button that indicates key-by-key scanning
    private Button keyByKeyScanningButton;
    
    // composite containing auto scanning properties (speed and count of scans)
    private HidableComposite autoScanPropertiesComposite;
    
    // button used to activate or deactivate auto scanning
    private Button activateAutoScanButton;
    // The widget holding the scanning Speed information
    private Spinner autoScanSpeedSpinner;
    // button used to activate or deactivate a maximum number of autoscans
    private Button activateMaxScansButton;
    // the widget for the maximum number of autoscans
    private Spinner maxAutoScansSpinner;
    
    // The button indicating the stop scanning mode
    private Button stopScanRadio;
    // The button indicating the continued scanning mode
    private Button continueScanRadio;
    // The button indicating the reset scanning mode
    private Button resetScanRadio;
    
    // button indicating that scanning should be done with no audio
    private Button noAudioScanRadio;
    // button indicating that scanning should be done with a beep
    private Button beepScanRadio;
    // button indicating that scanning should be done with speech synthesis
    private Button speechScanRadio;
    
    // Button indicating that only one contactor is available
    private Button oneContactorButton;
    // Button indicating that two contactors are available
    private Button twoContactorsButton;
    
    /**
     * Builds the tab for the screen scanner module configuration.
     * @param configuredModule The module that we are configuring.
     * @param configurationCenter The center calling us.
     * @param localizer A tool to translate text displayed in the interface.
     * @param workSpace The workspace.
     */
    public SSConfigurationTab(Module configuredModule, ConfigurationCenter configurationCenter, Localizer localizer, WorkSpace workSpace)
    {
       super(configuredModule,configurationCenter, localizer, workSpace);
    }
    
    /**
     * Constructs the tab : builds every widgets.
     * @param moduleConfigurationComposite : the Composite into which all widgets should be placed
     */
    protected void constructModuleTab(Composite  moduleConfigurationComposite)
    {
        moduleConfigurationComposite.setLayout(UIFactory.newGridLayout(1));
        
        // With the one-column layout, the groups stack top to bottom in this call order.
        constructContactorsGroup(moduleConfigurationComposite);
        constructScanningGroup(moduleConfigurationComposite);
        constructAutomaticScanningGroup(moduleConfigurationComposite);
    }

    /**
     * Not implemented : we have no personal callback for this module.
     */
    public void resetTabUI()
    {
    }

    /**
     * Builds the tab content using the scanning thread settings.
     */
    public void loadModuleConfigInTab()
    {
        // Both loading and storing go through the running scanning thread, not through SSConfig.
        ScanningThread scanningThread = getScreenScanner().getScanningThread();
        
        // A count other than 1 or 2 leaves both radios cleared; storing the tab then writes 2.
        oneContactorButton.setSelection((scanningThread.getContactorsCount() == 1));
        twoContactorsButton.setSelection((scanningThread.getContactorsCount() == 2));
        
        // set the scanning mode radio corresponding to scanning thread value
        verticalScanningButton.setSelection(scanningThread.getScanningMode() == Scannable.VERTICAL);
        // A mode outside 0..2 selects no radio, and getScanningMode would then report 2 on store.
        horizontalScanningButton.setSelection(scanningThread.getScanningMode() == Scannable.HORIZONTAL);
        keyByKeyScanningButton.setSelection(scanningThread.getScanningMode() == Scannable.KEY_BY_KEY);
        
        // Besides checking the box, this call also shows or hides the speed and max-scans widgets.
        setActivateAutoScan(scanningThread.getAutoScanning());
        
        autoScanSpeedSpinner.setSelection(scanningThread.getAutoScanningSpeed());
        
        // setActivateMaxScans(true) resets the spinner to MAX_AUTO_SCANS_DEFAULT, so the stored
        // limit has to be set on the next line, after this call. Swapping the two lines would show
        // the default instead of the stored limit.
        setActivateMaxScans(scanningThread.getMaxAutoScans()>0);
        maxAutoScansSpinner.setSelection(scanningThread.getMaxAutoScans());
        
        stopScanRadio.setSelection(scanningThread.getContinuationMode()==Scannable.STOP_SCANNING);
        continueScanRadio.setSelection(scanningThread.getContinuationMode()==Scannable.CONTINUE_SCANNING);
        resetScanRadio.setSelection(scanningThread.getContinuationMode()==Scannable.RESET_SCANNING);
        
        noAudioScanRadio.setSelection(scanningThread.getAudioScanning()==Scannable.NO_AUDIO_SCAN);
        beepScanRadio.setSelection(scanningThread.getAudioScanning()==Scannable.BEEP_SCAN);
        speechScanRadio.setSelection(scanningThread.getAudioScanning()==Scannable.SPEECH_SCAN);
    }
    
    /**
     * Store tab properties into the scanning thread.
     * @throws ConfigStoringException When an error has occured in the
     * interval between the loading and the storing.
     */
    public void storeModuleConfigFromTab() throws ConfigStoringException
    {
        ScanningThread scanningThread = getScreenScanner().getScanningThread();
        
        // Any state other than "one" selected stores 2, including when neither radio is selected.
        scanningThread.setContactorsCount((oneContactorButton.getSelection()?1:2));
        
        scanningThread.setScanningMode(getScanningMode());
        
        scanningThread.setAutoScanning(getActivateAutoScan());
        
        scanningThread.setAutoScanningSpeed(autoScanSpeedSpinner.getSelection());
        
        // 0 means no limit. When the check box is off, the spinner value is discarded rather than
        // stored.
        scanningThread.setMaxAutoScans(getActivateMaxScans()? maxAutoScansSpinner.getSelection(): 0 /* no limit if activate max scans not activated*/);
        
        scanningThread.setContinuationMode(getContinuationMode());
        
        scanningThread.setAudioScanning(getAudioScanMode());
    }
    
    
    /**
     * Gets the currently selected scanning mode.
     * @return Scannable.HORIZONTAL, Scannable.VERTICAL or Scannable.KEY_BY_KEY.
     */
    private int getScanningMode()
    {
        // Checked in this order with a final else, so with no radio selected the result is key by
        // key.
        if (horizontalScanningButton.getSelection())
        {
            return Scannable.HORIZONTAL;
        }
        else if (verticalScanningButton.getSelection())
        {
            return Scannable.VERTICAL;
        }
        else // otherwise the key-by-key button is selected
        {
            return Scannable.KEY_BY_KEY;
        }
    }
    
    /**
     * Gets the current continuation mode (that what is active when the end of the
     * screen domain is reached).
     * @return The current continuation mode.
     */
    private int getContinuationMode()
    {
        // With no radio selected this falls through to reset.
        if (stopScanRadio.getSelection())
        {
            return Scannable.STOP_SCANNING;
        }
        else if (continueScanRadio.getSelection())
        {
            return Scannable.CONTINUE_SCANNING;
        }
        else // otherwise reset scan is selected
        {
            return Scannable.RESET_SCANNING;
        }
    }
    
    /**
     * Gets the current audio scanning mode.
     * @return The current audio scanning mode.
     */
    private int getAudioScanMode()
    {
        // With no radio selected this falls through to speech.
        if (noAudioScanRadio.getSelection())
        {
            return Scannable.NO_AUDIO_SCAN;
        }
        else if (beepScanRadio.getSelection())
        {
            return Scannable.BEEP_SCAN;
        }
        else // otherwise speech scanning is selected
        {
            return Scannable.SPEECH_SCAN;
        }
    }

    /**
     * builds the group box for choosing the number of contactors
     * @param parentComposite the parent composite for this group
     */
    private void constructContactorsGroup(Composite parentComposite)
    {
        Group contactorsGroup = UIFactory.newGroup(parentComposite, UIFactory.groupName(getLocalizer(), "contactors"));
        contactorsGroup.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_CENTER));
        // Three columns: the label and the two radios share a row, and the warning spans all three
        // below them.
        contactorsGroup.setLayout(UIFactory.newGridLayout(3));
        
        UIFactory.newLabel(contactorsGroup, UIFactory.labelName(getLocalizer(), "contactorsCount"));
        oneContactorButton = UIFactory.newRadioButton(contactorsGroup, UIFactory.buttonName(getLocalizer(), "oneContactor"), null); 
        twoContactorsButton = UIFactory.newRadioButton(contactorsGroup, UIFactory.buttonName(getLocalizer(), "twoContactors"), null); 
        
        Label warningLabel = UIFactory.newStatusLabel(contactorsGroup);
        warningLabel.setLayoutData(UIFactory.newCenteredGridData(3));        
        warningLabel.setText(UIFactory.statusText(getLocalizer(), "contactorsWarning"));
        
    }
    
    /**
     * builds the group box containing all scanning properties
     * @param parentComposite the parent composite for this group
     */
    private void constructScanningGroup(Composite parentComposite)
    {
        Group scanningGroup = UIFactory.newGroup(parentComposite, UIFactory.groupName(getLocalizer(), "scanning"));
        scanningGroup.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_CENTER));
        scanningGroup.setLayout(UIFactory.newGridLayout(1));
                
        constructScanningModeRadios(scanningGroup);
        constructContinuityRadios(scanningGroup);
        constructAudioScanningRadios(scanningGroup);
    }
    
    /**
     * builds the radio buttons to choose the scanning mode
     * @param scanningGroup the group box into which the radios should appear
     */
    private void constructScanningModeRadios(Group scanningGroup)
    {
        // Each set of radios gets its own composite. SWT makes radios that share a parent mutually
        // exclusive, so scanning mode, continuation and audio stay three independent choices.
        Composite scanningModeRadiosComposite = new Composite(scanningGroup, SWT.NONE);
        scanningModeRadiosComposite.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_CENTER));
        // Four columns keep the label and its three radios on a single row.
        scanningModeRadiosComposite.setLayout(UIFactory.newGridLayout(4));
        
        UIFactory.newLabel(scanningModeRadiosComposite, UIFactory.labelName(getLocalizer(), "scanningMode"));
        
        verticalScanningButton 
            = UIFactory.newRadioButton(scanningModeRadiosComposite, UIFactory.buttonName(getLocalizer(), "vertical"), null);

        horizontalScanningButton
            = UIFactory.newRadioButton(scanningModeRadiosComposite, UIFactory.buttonName(getLocalizer(), "horizontal"), null);
        
        keyByKeyScanningButton
    		= UIFactory.newRadioButton(scanningModeRadiosComposite, UIFactory.buttonName(getLocalizer(), "keyByKey"), null);
    }
        
    /**
     * builds the group box containing all automatic scanning properties
     * @param parentComposite the parent composite for this group
     */
    private void constructAutomaticScanningGroup(Composite parentComposite)
    {
        Group autoScanningGroup = UIFactory.newGroup(parentComposite, UIFactory.groupName(getLocalizer(), "autoScanning"));
        autoScanningGroup.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_CENTER));
        autoScanningGroup.setLayout(UIFactory.newGridLayout(1));
                
        // The activate button must be built before the properties composite, because
        // constructActivateButton does not touch the composite.
        constructActivateButton(autoScanningGroup);
        
        constructAutoScanPropertiesComposite(autoScanningGroup);
    }
    
    /**
     * builds the activate button (the button allowing to activate
     * or deactivate automatic scanning
     * @param autoScanningGroup the group box into which the button should appear
     */
    private void constructActivateButton(Group autoScanningGroup)
    {
        activateAutoScanButton = UIFactory.newCheckBoxButton(autoScanningGroup, UIFactory.buttonName(getLocalizer(), "activateAutoScan"), new SelectionAdapter() 
        {
            public void widgetSelected(SelectionEvent selectionEvent)
                
            {
                // SWT has already toggled the check box when this runs. Re-applying its own state
                // only refreshes the visibility of the properties composite.
                setActivateAutoScan(getActivateAutoScan());
            }
        });
        // Sets the check box directly rather than through setActivateAutoScan.
        // autoScanPropertiesComposite is built only after this button, so refreshing its
        // visibility here would reach a null field.
        activateAutoScanButton.setSelection(false);
    }
    
    /**
     * Calls the appropriate control methods that have to be done when
     * the automatic scanning has to be activated or deactivated.
     * @param activate indicates if automatic scanning is to be activated or not
     */
    void setActivateAutoScan(boolean activate)
    {
        activateAutoScanButton.setSelection(activate);
        
        refreshAutoScanProperties();
    }
    
    /**
     * Sets the visibility of the contained properties according
     * to the state of the activate button (activated or not).
     */
    private void refreshAutoScanProperties()
    {
        // The properties composite is visible only while the auto scanning check box is checked.
        // refreshTab then lays the tab out again.
        boolean activateAutoScan = getActivateAutoScan();
        
        autoScanPropertiesComposite.setVisible(false);
        if (activateAutoScan)
        {
            autoScanPropertiesComposite.setVisible(true);
        }
        refreshTab();
    }
    
    /**
     * return true if the activate button is activated, and
     * false if not.
     * @return a boolean indicating if the activate button 
     * is activated or not
     */
    boolean getActivateAutoScan()
    {
        return activateAutoScanButton.getSelection();
    }
    
    /**
     * builds the composite that is to hold all auto scanning properties for
     * this module
     * @param autoScanningGroup the parent composite into which this composite
     * should appear
     */
    private void constructAutoScanPropertiesComposite(Group autoScanningGroup)
    {
        // Holds the speed spinner and the max-scans controls, so hiding it hides all of them at
        // once.
        autoScanPropertiesComposite = new HidableComposite(autoScanningGroup);
        autoScanPropertiesComposite.setLayoutData(UIFactory.newCenteredGridData(1));
        autoScanPropertiesComposite.setLayout(UIFactory.newGridLayout(2));
        
        autoScanSpeedSpinner = UIFactory.newSpinner(autoScanPropertiesComposite, UIFactory.labelName(getLocalizer(), "autoScanSpeed"),100,100,1000,200,5000);
        
        activateMaxScansButton = UIFactory.newCheckBoxButton(autoScanPropertiesComposite, UIFactory.labelName(getLocalizer(), "maxAutoScans"), new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent se)
            {
                // Turning the check box on resets the spinner to MAX_AUTO_SCANS_DEFAULT,
                // discarding whatever value it held before.
                setActivateMaxScans(getActivateMaxScans());
            }
        });
        
        maxAutoScansSpinner = UIFactory.newSpinner(autoScanPropertiesComposite, null,1,1,5);
    }
    
    /**
     * return true if the number of autoscans should be limited, and
     * false if not.
     * @return a boolean indicating if the number of autoscans should be limited
     */
    boolean getActivateMaxScans()
    {
        return activateMaxScansButton.getSelection();
    }
    
    /**
     * Calls the appropriate control methods that have to be done when
     * the NUMBER of autoscans has to be activated or deactivated.
     * @param activate indicates if the NUMBER of auto scanning is to be activated or not
     */
    void setActivateMaxScans(boolean activate)
    {
        // Turning the limit off only disables the spinner; its value is kept but is not stored.
        maxAutoScansSpinner.setEnabled(activate); 
        activateMaxScansButton.setSelection(activate);
        if (activate)
        {
            // Every activation overwrites the spinner value. A caller that wants another limit
            // must set it after this call.
            maxAutoScansSpinner.setSelection(SSConfig.MAX_AUTO_SCANS_DEFAULT);
        }
    
    }
    
    
    /**
     * builds the radio buttons to choose the continuation mode
     * (what to do for scanning after reaching the last position in the screen)
     * @param scanningGroup the group box into which the radios should appear
     */
    private void constructContinuityRadios(Group scanningGroup)
    {
        Composite continuityRadiosComposite = new Composite(scanningGroup, SWT.NONE);
        continuityRadiosComposite.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_CENTER));
        continuityRadiosComposite.setLayout(UIFactory.newGridLayout(4));
        
        UIFactory.newLabel(continuityRadiosComposite, UIFactory.labelName(getLocalizer(), "continuity"));
        
        stopScanRadio 
            = UIFactory.newRadioButton(continuityRadiosComposite, UIFactory.buttonName(getLocalizer(), "stopScan"), null);

        continueScanRadio 
            = UIFactory.newRadioButton(continuityRadiosComposite, UIFactory.buttonName(getLocalizer(), "continueScan"), null);
            
        resetScanRadio
            = UIFactory.newRadioButton(continuityRadiosComposite, UIFactory.buttonName(getLocalizer(), "resetScan"), null);
    }
    
    /**
     * builds the audio scanning radio buttons
     * @param scanningGroup the group box into which the radios should appear
     */
    private void constructAudioScanningRadios(Group scanningGroup)
    {
        Composite audioScanRadiosComposite = new Composite(scanningGroup, SWT.NONE);
        audioScanRadiosComposite.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_CENTER));
        audioScanRadiosComposite.setLayout(UIFactory.newGridLayout(4));
        
        UIFactory.newLabel(audioScanRadiosComposite, UIFactory.labelName(getLocalizer(), "audioScan"));
        
        noAudioScanRadio 
            = UIFactory.newRadioButton(audioScanRadiosComposite, UIFactory.buttonName(getLocalizer(), "noAudio"), null);

        beepScanRadio 
            = UIFactory.newRadioButton(audioScanRadiosComposite, UIFactory.buttonName(getLocalizer(), "beepScan"), null);
            
        speechScanRadio
            = UIFactory.newRadioButton(audioScanRadiosComposite, UIFactory.buttonName(getLocalizer(), "speechScan"), null);
    }
                
    /**
     * Casts without a check; a configured object that is not a ScreenScanner raises
     * ClassCastException here.
     */
    private ScreenScanner getScreenScanner()
    {
        return (ScreenScanner)getConfiguredObject();
    }
}
