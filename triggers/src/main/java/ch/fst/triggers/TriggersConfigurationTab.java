/*
 * Builds the settings panel for the trigger module: one tab per trigger, each with a button
 * chooser and press mode, three optional timing values, and a beep section with sound, volume and
 * a test button. Widgets live in parallel arrays indexed by trigger number, so initWidgets must
 * allocate them before the tabs are built and filled. loadModuleConfigInTab copies each live
 * Trigger held by the TriggersManager into its widgets, and storeModuleConfigFromTab writes the
 * widgets straight back into those same Trigger objects. Each timing value uses 0 for off, shown
 * as an unchecked box with a disabled spinner.
 */
package ch.fst.triggers;

import ch.fst.hector.Utils;
import ch.fst.hector.localization.Localizer;
import ch.fst.hector.module.Module;
import ch.fst.hector.sound.SoundNotFoundException;
import ch.fst.hector.sound.SoundPlayer;
import ch.fst.hector.sound.SoundResource;
import ch.fst.hector.ui.UIFactory;
import ch.fst.hector.ui.configuration.ConfigurationCenter;
import ch.fst.hector.ui.configuration.ModuleConfigurationTab;
import ch.fst.hector.ui.window.WindowsManager;
import ch.fst.hector.ui.workspace.WorkSpace;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public class TriggersConfigurationTab extends ModuleConfigurationTab {

    /** logger. */
    static Logger logger =
        Logger.getLogger(TriggersConfigurationTab.class);

    /**
     * Selected button per trigger; combo item i stands for button i+1.
     */
    private Combo[]   triggersButtonCombos;

    /**
     * Check box and spinner pairs for the three timing values; while a box is unchecked the stored
     * value is 0 and the spinner content is ignored.
     */
    private Button[]  triggersThresholdButtons;
    private Spinner[] triggersThresholdSpinners;

    private Button[]  triggersRepetitionButtons;
    private Spinner[] triggersRepetitionDelaySpinners;

    private Button[]  triggersInterDelayButtons;
    private Spinner[] triggersInterDelaySpinners;

    /**
     * Press-mode radios per trigger; a checked down radio maps to a mode of true.
     */
    private Button[]  triggersUpModeRadios;
    private Button[]  triggersDownModeRadios;

    /**
     * Sound names listed from the module's sounds directory, used as the item list of every tab's
     * beep combo.
     */
    private String[]  sounds;
    private Button[]  triggersBeepToggles;
    private Combo[]   triggersBeepCombos;
    private Scale[]   triggersVolumeScales;

    private Button[]  triggersTestButtons;
    /**
     * Player used only by the test button and volume scale of this tab; it is created in
     * loadModuleConfigInTab, so those handlers rely on the tab having been loaded first.
     */
    private SoundPlayer testPlayer;

    public TriggersConfigurationTab(final Module configuredModule,
                                    final ConfigurationCenter configurationCenter,
                                    final Localizer localizer,
                                    final WorkSpace workSpace) {
        super(configuredModule, configurationCenter, localizer, workSpace);
    }

    @Override
    protected void constructModuleTab(final Composite moduleConfigurationComposite) {
        moduleConfigurationComposite.setLayout(UIFactory.newGridLayout(1));

        // The arrays must exist before constructTriggersGroup stores widgets into them, hence this
        // call comes first.
        initWidgets();

        constructTriggersGroup(moduleConfigurationComposite);
    }

    @Override
    public void resetTabUI() {
        // Only logs at debug level; no widget is cleared and the current values stay.
        if (logger.isDebugEnabled()) {
            logger.debug("UI reset");
        }
    }

    @Override
    public void loadModuleConfigInTab() {

        // A fresh player is made on each load, replacing any earlier one.
        testPlayer = new SoundPlayer();

        // Each index from 0 to TRIGGERS_COUNT - 1 maps to its own tab and to the Trigger at the
        // same index.
        for (int i = 0; i < TriggersConfig.TRIGGERS_COUNT; i++) {
            loadTriggerInTab(i);
        }
    }

    @Override
    public void storeModuleConfigFromTab() {

        for (int i = 0; i < TriggersConfig.TRIGGERS_COUNT; i++) {
            storeTriggerFromTab(i);
        }
    }

    /** List the available sounds and allocate the widget arrays. */
    private void initWidgets() {

        // get sounds
        sounds = getTriggersModule().listModuleDirectory(SoundResource.SOUNDS_DIRECTORY);

        // buttons
        triggersButtonCombos = new Combo[TriggersConfig.TRIGGERS_COUNT];

        // modes
        triggersUpModeRadios = new Button[TriggersConfig.TRIGGERS_COUNT];
        triggersDownModeRadios = new Button[TriggersConfig.TRIGGERS_COUNT];

        // temporisation
        triggersThresholdButtons = new Button[TriggersConfig.TRIGGERS_COUNT];
        // Each array gets TRIGGERS_COUNT empty slots; createTabItem fills slot index for its tab.
        triggersThresholdSpinners = new Spinner[TriggersConfig.TRIGGERS_COUNT];
        triggersRepetitionButtons = new Button[TriggersConfig.TRIGGERS_COUNT];
        triggersRepetitionDelaySpinners = new Spinner[TriggersConfig.TRIGGERS_COUNT];
        triggersInterDelayButtons = new Button[TriggersConfig.TRIGGERS_COUNT];
        triggersInterDelaySpinners = new Spinner[TriggersConfig.TRIGGERS_COUNT];

        // beeps
        triggersBeepCombos = new Combo[TriggersConfig.TRIGGERS_COUNT];
        triggersVolumeScales = new Scale[TriggersConfig.TRIGGERS_COUNT];
        triggersTestButtons = new Button[TriggersConfig.TRIGGERS_COUNT];

        triggersBeepToggles = new Button[TriggersConfig.TRIGGERS_COUNT];
    }

    /**
     * Load trigger configuration in Tab.
     *
     * @param index number of the trigger or index+1 number of the button
     */
    private void loadTriggerInTab(final int index) {

        // The Trigger must already be loaded in the module's array. Buttons are numbered from 1
        // while combo items start at 0, so button 3 selects item 2.
        Trigger trigger = getTriggersModule().getTrigger(index);

        // buttons
        triggersButtonCombos[index].select(trigger.getButton() - 1);

        // mode
        triggersUpModeRadios[index].setSelection(!trigger.getMode());
        // The up radio gets the negation of the same mode just above, so exactly one of the two is
        // checked; true means down.
        triggersDownModeRadios[index].setSelection(trigger.getMode());

        // temporisation
        loadSpinnerParameter(triggersThresholdButtons, triggersThresholdSpinners,
                             index, trigger.getThreshold());
        // All three timing values follow one rule: a positive value checks the box and enables the
        // spinner, 0 clears and disables it.
        loadSpinnerParameter(triggersRepetitionButtons, triggersRepetitionDelaySpinners,
                             index, trigger.getRepetitionDelay());
        loadSpinnerParameter(triggersInterDelayButtons, triggersInterDelaySpinners,
                             index, trigger.getInterDelay());

        // beeps
        triggersBeepToggles[index].setSelection(trigger.hasBeep());
        // The stored sound is shown by name; the volume set on the next line may be overwritten by
        // updateBeepGroup.
        triggersBeepCombos[index].setText(trigger.getBeepName());
        // This volume stays only when the beep box is checked; otherwise updateBeepGroup below
        // sets the scale back to 0.
        triggersVolumeScales[index].setSelection(trigger.getBeepVolume());

        // update beep group
        updateBeepGroup(index);
    }

    /**
     * Load spinner configuration parameter in Tab.
     *
     * @param buttons array of button
     * @param spinners array of spinner
     * @param index index of button/spinner
     * @param value parameter value
     */
    private void loadSpinnerParameter(Button[] buttons, Spinner[] spinners,
                                      int index, int value) {

        // Zero or less means off. Example: a threshold of 500 checks the box and shows 500
        // enabled; 0 clears the box and disables the spinner.
        boolean active = value > 0;

        buttons[index].setSelection(active);
        spinners[index].setSelection(value);
        spinners[index].setEnabled(active);
    }

    /**
     * Read trigger configuration from Tab.
     *
     * @param index number of the trigger or index+1 number of the button
     */
    private void storeTriggerFromTab(final int index) {

        // Writes into the live Trigger held by the module, not into a copy.
        Trigger trigger = getTriggersModule().getTrigger(index);

        // Purpose is always set to the trigger's own number, so index 2 gives purpose 3.
        trigger.setPurpose(index + 1);
        // Turns the 0-based item back into a 1-based button number; with no selection SWT returns
        // -1, which gives 0.
        trigger.setButton(triggersButtonCombos[index].getSelectionIndex() + 1);
        // Only the down radio is read; the up radio is its complement.
        trigger.setMode(triggersDownModeRadios[index].getSelection());

        // An unchecked box gives 0, matching the rule in loadSpinnerParameter, so a load followed
        // by a store keeps each value.
        trigger.setThreshold(getSpinnerParameter(triggersThresholdButtons,
                                                 triggersThresholdSpinners, index));

        trigger.setRepetitionDelay(getSpinnerParameter(triggersRepetitionButtons,
                                                       triggersRepetitionDelaySpinners,
                                                       index));
        trigger.setInterDelay(getSpinnerParameter(triggersInterDelayButtons,
                                                  triggersInterDelaySpinners,
                                                  index));

        // The sound is resolved from the combo text through the module. The beep box itself is not
        // stored: a disabled beep reaches the Trigger as volume 0 because updateBeepGroup zeroes
        // the scale.
        trigger.setBeepSound(getTriggerSoundResource(index));
        trigger.setBeepVolume(getVolume(index));
    }

    private int getSpinnerParameter(Button[] buttons,
                                    Spinner[] spinners, int index) {
        // Returns 0 whenever the box is unchecked, whatever the spinner shows.
        return buttons[index].getSelection() ? spinners[index].getSelection() : 0;
    }

    /**
     * @return the "triggers" module
     */
    private TriggersManager getTriggersModule() {
        // TriggersManager creates this tab with itself as the module, so the cast holds on that
        // path.
        return (TriggersManager) getConfiguredObject();
    }

    /**
     * Construct UI for triggers configuration.
     *
     * @param parentComposite parent composite for UI
     */
    private void constructTriggersGroup(final Composite parentComposite) {

        // One TabFolder holding one tab per trigger, centered and grabbing horizontal space.
        TabFolder triggersTabFolder = new TabFolder(parentComposite, SWT.NONE);
        triggersTabFolder.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER | GridData.GRAB_HORIZONTAL));

        for (int i = 0; i < TriggersConfig.TRIGGERS_COUNT; i++) {
            createTabItem(triggersTabFolder, i);
        }
    }

    /**
     * Add a TabItem for a trigger.
     *
     * @param tabFolder parent TabFolder for the TabItem
     * @param index index or number of the tab item
     */
    private void createTabItem(final TabFolder tabFolder, final int index) {

        // Each tab page is a one-column stack of the button, timing and beep groups, in that
        // order.
        Composite tabItemComposite = new Composite(tabFolder, SWT.NONE);
        tabItemComposite.setLayout(UIFactory.newGridLayout(1));

        constructButtonGroup(tabItemComposite, index);
        constructTemporisationGroup(tabItemComposite, index);
        constructBeepsGroup(tabItemComposite, index);

        TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
        // Tab titles use the localized keys trigger1 to triggerN, numbered from 1.
        tabItem.setText(UIFactory.buttonName(getLocalizer(), "trigger" + (index + 1)));
        tabItem.setControl(tabItemComposite);
    }

    private void constructButtonGroup(final Composite parentComposite, final int index) {

        Group buttonGroup = UIFactory.newGroup(parentComposite,
                UIFactory.groupName(getLocalizer(), "button"));
        buttonGroup.setLayoutData(UIFactory.newCenteredGridData(1));
        buttonGroup.setLayout(UIFactory.newGridLayout(3));

        // Every tab offers the same list from getButtonsNames, so combo item i always means button
        // i+1.
        triggersButtonCombos[index] = UIFactory.newCombo(
                buttonGroup,
                UIFactory.buttonName(getLocalizer(), "button"),
                getButtonsNames()
        );
        // Spans two of the group's three grid columns.
        triggersButtonCombos[index].setLayoutData(UIFactory.newSpannedGridData(SWT.NONE, 2));

        UIFactory.newLabel(buttonGroup, UIFactory.labelName(getLocalizer(), "mode"));

        // No listener is attached: the radios are read only when storing.
        triggersDownModeRadios[index] = UIFactory.newRadioButton(
                buttonGroup, UIFactory.buttonName(getLocalizer(), "downMode"), null);

        triggersUpModeRadios[index] = UIFactory.newRadioButton(
                buttonGroup, UIFactory.buttonName(getLocalizer(), "upMode"), null);
    }

    /** @return an array with button names: button1, ..., buttonN */
    private String[] getButtonsNames() {

        // One entry per trigger, so there are as many selectable buttons as triggers; entry i uses
        // the key button(i+1).
        String[] buttonsNames = new String[TriggersConfig.TRIGGERS_COUNT];

        for (int i = 0; i < TriggersConfig.TRIGGERS_COUNT; i++) {
            buttonsNames[i] = UIFactory.buttonName(getLocalizer(), "button" + (i + 1));
        }
        return buttonsNames;
    }

    private void constructTemporisationGroup(final Composite parentComposite, final int index) {

        Group temporisationGroup = UIFactory.newGroup(parentComposite,
                UIFactory.groupName(getLocalizer(), "temporisation"));
        temporisationGroup.setLayoutData(UIFactory.newCenteredGridData(1));
        temporisationGroup.setLayout(UIFactory.newGridLayout(2));

        // Each call adds a check box wired to its toggle method and the matching spinner.
        constructThresholdParameter(temporisationGroup, index);
        constructRepetitionParameter(temporisationGroup, index);
        constructInterDelayParameter(temporisationGroup, index);
    }

    private void constructThresholdParameter(final Group temporisationGroup, final int index) {

        triggersThresholdButtons[index] = UIFactory.newCheckBoxButton(
                temporisationGroup, UIFactory.labelName(getLocalizer(), "threshold"),
                new SelectionAdapter() {
                    // The handler captures index, so it acts only on the widgets of this tab.
                    public void widgetSelected(SelectionEvent se) {
                        toggleThreshold(index);
                    }});

        triggersThresholdSpinners[index] = UIFactory.newSpinner(
                temporisationGroup, null,
                TriggersConfig.MIN_THRESHOLD, 100, 1000, 200, 5000);
    }

    /**
     * Enable/disable the threshold spinner when the check button state changes.<br />
     * Reset the spinner when disabling.
     *
     * @param index index of thresholds spinner/toggle button
     */
    void toggleThreshold(final int index) {
        toggleSpinner(triggersThresholdSpinners[index],
                      TriggersConfig.MIN_THRESHOLD,
                      triggersThresholdButtons[index].getSelection());
    }

    private void constructRepetitionParameter(final Group temporisationGroup, final int index) {

        triggersRepetitionButtons[index] = UIFactory.newCheckBoxButton(
                temporisationGroup,
                UIFactory.labelName(getLocalizer(), "repetitionDelay"),
                new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent se) {
                        toggleRepetition(index);
                    }});

        triggersRepetitionDelaySpinners[index] = UIFactory.newSpinner(
                temporisationGroup, null,
                TriggersConfig.MIN_REPETITION_DELAY, 250, 2000, 1000, 5000);
    }

    /**
     * Same as toggleThreshold, for the repetition delay spinner.
     */
    void toggleRepetition(final int index) {
        toggleSpinner(triggersRepetitionDelaySpinners[index],
                      TriggersConfig.MIN_REPETITION_DELAY,
                      triggersRepetitionButtons[index].getSelection());
    }

    private void constructInterDelayParameter(final Group temporisationGroup, final int index) {

        triggersInterDelayButtons[index] = UIFactory.newCheckBoxButton(
                temporisationGroup,
                UIFactory.labelName(getLocalizer(), "interDelay"),
                new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent se) {
                        toggleInterDelay(index);
                    }});

        triggersInterDelaySpinners[index] = UIFactory.newSpinner(
                temporisationGroup, null,
                TriggersConfig.MIN_INTER_DELAY, 100, 1000, 200, 5000);
    }

    /**
     * Same as toggleThreshold, for the inter-delay spinner.
     */
    void toggleInterDelay(final int index) {
        toggleSpinner(triggersInterDelaySpinners[index],
                      TriggersConfig.MIN_INTER_DELAY,
                      triggersInterDelayButtons[index].getSelection());
    }

    private void toggleSpinner(final Spinner spinner,
                               final int minValue, final boolean state) {
        // Checked: enabled with selection set to 0; unchecked: disabled with selection set to
        // minValue. While unchecked the stored value is 0 regardless, since getSpinnerParameter
        // checks the box first.
        spinner.setEnabled(state);
        spinner.setSelection(state ? 0 : minValue);
    }

    private void constructBeepsGroup(final Composite parentComposite, final int index) {

        Group beepsGroup = UIFactory.newGroup(parentComposite,
                UIFactory.groupName(getLocalizer(), "beeps"));
        beepsGroup.setLayoutData(UIFactory.newCenteredGridData(1));
        beepsGroup.setLayout(UIFactory.newGridLayout(2));

        triggersBeepToggles[index] = UIFactory.newCheckBoxButton(
                beepsGroup,
                UIFactory.labelName(getLocalizer(), "beepSound"),
                new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent se) {
                        updateBeepGroup(index);
                    }
                });

        // Items are the sound names read in initWidgets.
        triggersBeepCombos[index] = UIFactory.newCombo(beepsGroup, null, sounds);

        triggersVolumeScales[index] = UIFactory.newScale(
                beepsGroup,
                UIFactory.labelName(getLocalizer(), "beepVolume"),
                0, 100);
        // Each move of the scale updates testPlayer's volume through changeTestVolume.
        triggersVolumeScales[index].addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent se) {
                changeTestVolume(index);
            }
        });

        triggersTestButtons[index] = UIFactory.newPushButton(
                beepsGroup,
                UIFactory.buttonName(getLocalizer(), "testBeep"),
                new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent se) {
                        playTestBeep(index);
                    }
                });
        // Centered across both columns of the beep group.
        triggersTestButtons[index].setLayoutData(UIFactory.newCenteredGridData(2));
    }

    void playTestBeep(final int index) {
        // Checks run in order: a zero volume asks the user to set one, then a resource that is not
        // a file or is empty asks for a sound; only then is it played asynchronously at the
        // scale's volume.
        if (getVolume(index) > 0) {
            // Each call resolves the combo's current text again through the module.
            if (getTriggerSoundResource(index).isFile()
                    && !getTriggerSoundResource(index).isEmpty()) {
                try {
                    testPlayer.setVolume(getVolume(index));
                    testPlayer.asyncPlaySound(getTriggerSoundResource(index));
                } catch (SoundNotFoundException snfe) {
                    // A missing sound is only logged; no message is shown to the user.
                    Utils.logError(logger, snfe);
                }
            } else {
                WindowsManager.displayModuleInformationBox(getLocalizer(),
                        "choose_sound", null);
            }
        } else {
            WindowsManager.displayModuleInformationBox(getLocalizer(),
                    "set_volume", null);
        }
    }

    /** @return selected Beep SoundResource. */
    private SoundResource getTriggerSoundResource(final int index) {
        // Looks up the resource by the combo's current text through the module.
        return getTriggersModule().getSoundResource(getBeepName(index));
    }

    /** @return selected Beep name. */
    private String getBeepName(final int index) {
        return triggersBeepCombos[index].getText();
    }

    /** @return beep volume of the trigger's beep. */
    private int getVolume(final int index) {
        return triggersVolumeScales[index].getSelection();
    }

    /**
     * Enable/disable beep widgets.
     *
     * @param index index of beep widgets
     */
    void updateBeepGroup(final int index) {
        // The beep box drives the sound combo, the volume scale and the test button together.
        boolean enabled = triggersBeepToggles[index].getSelection();
        triggersBeepCombos[index].setEnabled(enabled);
        triggersVolumeScales[index].setEnabled(enabled);
        triggersTestButtons[index].setEnabled(enabled);

        // Clearing the box also zeroes the volume, which is how a disabled beep ends up stored as
        // volume 0.
        if (!enabled) {
            triggersVolumeScales[index].setSelection(0);
        }
    }

    void changeTestVolume(final int index) {
        // Needs testPlayer, which exists only after loadModuleConfigInTab.
        testPlayer.setVolume(getVolume(index));
    }
}
