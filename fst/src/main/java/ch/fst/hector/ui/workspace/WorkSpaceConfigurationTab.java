/*
 * Builds the workspace settings tab and moves values between its widgets and the module's
 * HectorConfig. The constructor builds every group once. loadConfigInTab reloads the config and
 * pushes each stored value into the widgets, and storeConfigFromTab reads them back, applies them
 * to the workspace and writes the config as its last step. Checkbox and radio listeners call the
 * refresh methods, which enable, clear or show dependent widgets and restart notices. Load calls
 * the same refresh methods itself after setting selections in code, because SWT sends no selection
 * event for setSelection.
 */
package ch.fst.hector.ui.workspace;

import ch.fst.hector.config.exceptions.ConfigLoadingException;
import ch.fst.hector.config.exceptions.ConfigStoringException;
import ch.fst.hector.localization.Localizer;
import ch.fst.hector.ui.HidableComposite;
import ch.fst.hector.ui.UIFactory;
import ch.fst.hector.ui.configuration.ConfigurationCenter;
import ch.fst.hector.ui.configuration.ConfigurationTab;
import ch.fst.hector.ui.window.WindowsManager;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

public class WorkSpaceConfigurationTab extends ConfigurationTab {

    static Logger logger = Logger.getLogger(WorkSpaceConfigurationTab.class);

    /**
     * Config captured at construction. The language, windowing and password helpers compare
     * against or write to this instance, while load and store fetch the config again through the
     * configured module.
     */
    private HectorConfig hectorConfig;

    private Text firstNameText;
    private Text lastNameText;
    private Combo languageCombo;
    private Label languageStatusLabel;
    private Button passwordButton;
    private Text passwordText;
    private Text confirmationText;
    private HidableComposite passwordsCheckStatus;
    /**
     * Placeholder put into both password fields when protection is on. If the password field still
     * holds exactly this text at store time, the stored password is left unchanged.
     */
    private static String noPassword = "      ";

    private Button fullscreenModeButton;
    private Button windowModeButton;
    private HidableComposite windowingStatus;

    private Button sleepTimeoutButton;
    private Spinner sleepTimeoutSpinner;

    private Button menubarEnabledButton;

    private Button exitEnabledButton;
    private Button quitOnExitButton;
    private Button shutdownOnExitButton;

    private Button roundedEnabledButton;
    private Button reliefEnabledButton;

    private Combo contrastCombo;
    /**
     * Labels for contrastCombo in index order high, middle, low; the selected index is the value
     * stored as the contrast.
     */
    private String[] contrastValues;

    private Button updaterButton;

    /**
     * Constructor
     * 
     * @param workSpaceModule
     * @param configurationCenter
     * @param localizer
     */
    public WorkSpaceConfigurationTab(WorkSpaceModule workSpaceModule, ConfigurationCenter configurationCenter,
            Localizer localizer)
    {
        super(workSpaceModule, configurationCenter, localizer);
        hectorConfig = workSpaceModule.getConfiguration();
        // Builds every group once; the widget fields are null until this returns, so
        // loadConfigInTab depends on it having run.
        constructTab();
    }

    /**
     * Construct tab.
     */
    @Override
    protected void constructTab() {
        // Groups become children of tabComposite in this creation order, which is the order they
        // appear in its layout.
        constructInfosGroup(tabComposite);
        constructButtonsGroup(tabComposite);
        constructPasswordGroup(tabComposite);
        constructWindowingGroup(tabComposite);
        constructExitingGroup(tabComposite);
        constructSleepingGroup(tabComposite);
        constructUpdaterGroup(tabComposite);
    }

    @Override
    public WorkSpaceModule getConfiguredObject() {
        return (WorkSpaceModule) configuredObject;
    }

    @Override
    public void resetTabUI() {
    }

    /**
     * Load module's configuration in tab.
     */
    @Override
    public void loadConfigInTab() throws ConfigLoadingException {
        HectorConfig hc = getConfiguredObject().getConfiguration();
        // The config is reloaded before any value is read, so every widget below is filled from
        // the reloaded state.
        hc.reload();

        firstNameText.setText(hc.getUserInfo(HectorConfig.firstNameNodeName));
        lastNameText.setText(hc.getUserInfo(HectorConfig.lastNameNodeName));
        // The stored language id is used directly as a combo index, which lines up because
        // localizedLanguages lists entries in Localizer.languages order.
        languageCombo.select(hc.getLanguageId());

        passwordButton.setSelection(hc.hasPassword());
        // setSelection fires no selection event in SWT, so the refresh is called by hand to fill
        // or clear the password fields to match the checkbox.
        refreshPassword();

        roundedEnabledButton.setSelection(hc.getRoundedMode());
        reliefEnabledButton.setSelection(hc.getReliefMode());
        contrastCombo.select(hc.getContrast());
        refreshButtonsStatus();

        // A timeout of 0 means sleeping is off: the checkbox is ticked only for a positive value
        // and refreshSleepTimeout then disables the spinner, e.g. a stored 0 gives an unticked box
        // and a disabled spinner showing 0.
        int timeout = hc.getSleepTimeout();
        sleepTimeoutSpinner.setSelection(timeout);
        sleepTimeoutButton.setSelection(timeout > 0);
        refreshSleepTimeout();

        fullscreenModeButton.setSelection(hc.getFullScreenMode());
        // The two radios are set as opposites so that one windowing mode is selected.
        windowModeButton.setSelection(!hc.getFullScreenMode());
        menubarEnabledButton.setSelection(hc.getMenuBarMode());

        // exit modes: 0 = disabled, 1 = quit, 2 = shutdown
        exitEnabledButton.setSelection(hc.getExitMode() != HectorConfig.EXIT_DISABLED);
        // Must run before the next two lines: it enables or disables the radios, selects quit and
        // clears shutdown, and the stored mode is applied afterwards to override that default. For
        // example, a stored SHUTDOWN_ON_EXIT ends with shutdown selected and quit cleared.
        refreshExitingButtons();
        quitOnExitButton.setSelection(hc.getExitMode() == HectorConfig.QUIT_ON_EXIT);
        shutdownOnExitButton.setSelection(hc.getExitMode() == HectorConfig.SHUTDOWN_ON_EXIT);

        updaterButton.setSelection(hc.getCheckUpdates());

        // Module positions are reloaded together with the config, matching storeModulesPositions
        // in storeConfigFromTab.
        getConfiguredObject().getWorkSpace().reloadModulesPositions();
    }

    /**
     * Store module's configuration in config file, with params retrieved in
     * tab.
     */
    @Override
    public void storeConfigFromTab() throws ConfigStoringException {
        HectorConfig hc = getConfiguredObject().getConfiguration();

        hc.setUserInfo(HectorConfig.firstNameNodeName, firstNameText.getText());
        hc.setUserInfo(HectorConfig.lastNameNodeName, lastNameText.getText());

        hc.setLanguageId(languageCombo.getSelectionIndex());

        // Password rules live in storePassword: placeholder check, confirmation check, and
        // clearing when protection is off.
        storePassword();

        hc.setRoundedMode(roundedEnabledButton.getSelection());
        hc.setReliefMode(reliefEnabledButton.getSelection());
        hc.setContrast(contrastCombo.getSelectionIndex());
        // When sleeping is unticked, refreshSleepTimeout has already forced the spinner to 0, so 0
        // is what gets stored.
        hc.setSleepTimeout(sleepTimeoutSpinner.getSelection());
        hc.setExitMode(getMode());
        hc.setFullScreenMode(fullscreenModeButton.getSelection());
        hc.setMenuBarMode(menubarEnabledButton.getSelection());

        hc.setCheckUpdates(updaterButton.getSelection());

        // Positions are stored and the workspace set up from the new values before hc.store()
        // writes the config.
        WorkSpace workspace = getConfiguredObject().getWorkSpace();
        workspace.storeModulesPositions();
        workspace.setupWorkSpace();

        hc.store();
    }

    /**
     * Maps the exit widgets to the stored exit mode: EXIT_DISABLED when exiting is off, QUIT_ON_EXIT
     * for quit, otherwise SHUTDOWN_ON_EXIT. An enabled state with no radio selected also gives
     * SHUTDOWN_ON_EXIT.
     */
    private int getMode() {
        if (!exitEnabledButton.getSelection()) {
            return HectorConfig.EXIT_DISABLED;
        } else {
            if (quitOnExitButton.getSelection()) {
                return HectorConfig.QUIT_ON_EXIT;
            } else {
                return HectorConfig.SHUTDOWN_ON_EXIT;
            }
        }
    }

    /**
     * With protection on, the typed password is saved only if it differs from the placeholder and
     * equals the confirmation; otherwise a mismatch shows the unequal_passwords box. With
     * protection off the password is set to the empty string.
     */
    private void storePassword() {
        if (passwordButton.getSelection()) {
            String newPassword = passwordText.getText();
            if (!newPassword.equals(noPassword)) {
                if (newPassword.equals(confirmationText.getText())) {
                    hectorConfig.changePassword(newPassword);
                } else {
                    WindowsManager.displayInformationBox(getLocalizer(), "unequal_passwords", "");
                }
            }
        } else {
            hectorConfig.changePassword("");
        }
    }

    private void constructInfosGroup(Composite parentComposite) {

        Group infosGroup = UIFactory.newGroup(parentComposite, UIFactory.groupName(getLocalizer(), "workspace/userinfos"));
        infosGroup.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER | GridData.GRAB_HORIZONTAL));
        infosGroup.setLayout(UIFactory.newGridLayout(4));

        firstNameText = UIFactory.newText(infosGroup, UIFactory.labelName(getLocalizer(), "workspace/firstName"), 200);
        lastNameText = UIFactory.newText(infosGroup, UIFactory.labelName(getLocalizer(), "workspace/lastName"), 200);

        languageCombo = UIFactory.newCombo(infosGroup, UIFactory.labelName(getLocalizer(), "workspace/language"), localizedLanguages());
        languageCombo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent se) {
                refreshLanguageStatus();
            }
        });
        languageStatusLabel = UIFactory.newStatusLabel(infosGroup);
        languageStatusLabel.setLayoutData(UIFactory.newCenteredGridData(2));
    }

    /**
     * Looks up ui/languages/<code> for each entry of Localizer.languages in order, so combo index
     * i stands for languages[i].
     */
    private String[] localizedLanguages() {
        String[] localizedLanguages = new String[Localizer.languages.length];
        for (int i = 0; i < Localizer.languages.length; i++) {
            String currentLanguage = Localizer.languages[i];
            localizedLanguages[i] = getLocalizer().get("ui/languages/" + currentLanguage);
        }
        return localizedLanguages;
    }

    void refreshLanguageStatus() {
        // The needs-restart text appears only while the selected index differs from the language
        // id in hectorConfig. layout() on the parent then resizes the label for the new text.
        languageStatusLabel.setText((languageCombo.getSelectionIndex() != hectorConfig.getLanguageId()) ? UIFactory.statusText(getLocalizer(),
                "configuration/needsRestart") : "");
        languageStatusLabel.getParent().layout();
    }

    private void constructButtonsGroup(Composite parentComposite) {

        Group buttonsGroup = UIFactory.newGroup(parentComposite, UIFactory.groupName(getLocalizer(), "workspace/buttons"));
        buttonsGroup.setLayout(UIFactory.newGridLayout(5));
        buttonsGroup.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER | GridData.GRAB_HORIZONTAL));

        roundedEnabledButton = UIFactory.newCheckBoxButton(buttonsGroup, UIFactory.buttonName(getLocalizer(), "workspace/rounded"), null);
        // Only the relief checkbox gets this listener, since relief alone decides whether the
        // contrast combo is enabled.
        SelectionAdapter selectionAdapter = new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                refreshButtonsStatus();
            }
        };
        reliefEnabledButton = UIFactory.newCheckBoxButton(buttonsGroup, UIFactory.buttonName(getLocalizer(), "workspace/relief"), selectionAdapter);
        contrastValues = new String[3];
        contrastValues[0] = UIFactory.buttonName(getLocalizer(), "workspace/highContrast");
        contrastValues[1] = UIFactory.buttonName(getLocalizer(), "workspace/middleContrast");
        contrastValues[2] = UIFactory.buttonName(getLocalizer(), "workspace/lowContrast");
        contrastCombo = UIFactory.newCombo(buttonsGroup, null, contrastValues);
    }

    protected void refreshButtonsStatus() {
        // Contrast can be chosen only while relief is ticked.
        contrastCombo.setEnabled(reliefEnabledButton.getSelection());
    }

    private void constructPasswordGroup(Composite parentComposite) {
        Group passwordGroup = UIFactory.newGroup(parentComposite, UIFactory.groupName(getLocalizer(), "workspace/password"));
        passwordGroup.setLayout(UIFactory.newGridLayout(4));
        passwordGroup.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER | GridData.GRAB_HORIZONTAL));

        passwordButton = UIFactory.newCheckBoxButton(passwordGroup, UIFactory.buttonName(getLocalizer(), "workspace/protectConfig"),
                new SelectionAdapter() {
                    @Override
                    public void widgetSelected(SelectionEvent e) {
                        refreshPassword();
                    }
                });
        passwordButton.setLayoutData(UIFactory.newSpannedGridData(1, 2));
        // Mismatch notice, hidden until refreshPasswordsCheckStatus finds the two fields differ.
        passwordsCheckStatus = new HidableComposite(passwordGroup);
        passwordsCheckStatus.setLayoutData(UIFactory.newCenteredGridData(2));
        passwordsCheckStatus.setLayout(UIFactory.newGridLayout(1));
        passwordsCheckStatus.setVisible(false);
        Label checkLabel = UIFactory.newStatusLabel(passwordsCheckStatus);
        checkLabel.setText(UIFactory.statusText(getLocalizer(), "configuration/unsamePasswords"));
        checkLabel.setAlignment(SWT.RIGHT);
        passwordText = UIFactory.newText(passwordGroup, UIFactory.labelName(getLocalizer(), "workspace/password"), 150);
        passwordText.setEchoChar('*');
        confirmationText = UIFactory.newText(passwordGroup, UIFactory.labelName(getLocalizer(), "workspace/confirmation"), 150);
        confirmationText.setEchoChar('*');
        // One listener is shared by both password fields, so the mismatch notice is rechecked
        // after each key release in either of them.
        KeyAdapter passwordsListener = new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                refreshPasswordsCheckStatus();
            }
        };
        passwordText.addKeyListener(passwordsListener);
        confirmationText.addKeyListener(passwordsListener);
    }

    /**
     * Protection on: both fields get the same placeholder, so they match and the notice stays
     * hidden. Protection off: both are emptied and disabled.
     */
    void refreshPassword() {
        boolean mode = passwordButton.getSelection();
        passwordText.setText(mode ? noPassword : "");
        passwordText.setEnabled(mode);
        confirmationText.setText(mode ? noPassword : "");
        confirmationText.setEnabled(mode);
        refreshPasswordsCheckStatus();
    }

    void refreshPasswordsCheckStatus() {
        // Visible only with protection on and the two fields differing; e.g. typing one character
        // into the password field alone shows it until the confirmation matches.
        passwordsCheckStatus.setVisible(passwordButton.getSelection() && !confirmationText.getText().equals(passwordText.getText()));
        refreshTab();
    }

    private void constructWindowingGroup(Composite parentComposite) {
        Group windowingGroup = UIFactory.newGroup(parentComposite, UIFactory.groupName(getLocalizer(), "workspace/windowing"));
        windowingGroup.setLayout(UIFactory.newGridLayout(6));
        windowingGroup.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER | GridData.GRAB_HORIZONTAL));

        // Both radios share this listener, so clicking either rechecks whether the choice differs
        // from the stored mode.
        SelectionAdapter selectionAdapter = new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                refreshWindowingStatus();
            }
        };
        fullscreenModeButton = UIFactory.newRadioButton(windowingGroup, UIFactory.buttonName(getLocalizer(), "workspace/fullscreenMode"),
                selectionAdapter);
        windowModeButton = UIFactory.newRadioButton(windowingGroup, UIFactory.buttonName(getLocalizer(), "workspace/windowMode"),
                selectionAdapter);
        menubarEnabledButton = UIFactory.newCheckBoxButton(windowingGroup, UIFactory.buttonName(getLocalizer(), "workspace/menubarEnabled"),
                null);
        menubarEnabledButton.setLayoutData(UIFactory.newCenteredGridData(2));
        // Needs-restart notice spanning all six grid columns, hidden until refreshWindowingStatus
        // shows it.
        windowingStatus = new HidableComposite(windowingGroup);
        windowingStatus.setLayoutData(UIFactory.newCenteredGridData(6));
        windowingStatus.setLayout(UIFactory.newGridLayout(1));
        windowingStatus.setVisible(false);
        Label windowingStatusLabel = UIFactory.newStatusLabel(windowingStatus);
        windowingStatusLabel.setText(UIFactory.statusText(getLocalizer(), "configuration/needsRestart"));
    }

    /**
     * Refresh windowing status.
     */
    void refreshWindowingStatus() {
        // XOR is true only when the selected mode differs from the stored one: stored fullscreen
        // true with the window radio chosen gives false ^ true = true, so the restart notice
        // shows.
        windowingStatus.setVisible(fullscreenModeButton.getSelection() ^ hectorConfig.getFullScreenMode());
        refreshTab();
    }

    private void constructExitingGroup(Composite parentComposite) {
        Group exitingGroup = UIFactory.newGroup(parentComposite, UIFactory.groupName(getLocalizer(), "workspace/exiting"));
        exitingGroup.setLayout(UIFactory.newGridLayout(3));
        exitingGroup.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER | GridData.GRAB_HORIZONTAL));

        exitEnabledButton = UIFactory.newCheckBoxButton(exitingGroup, UIFactory.buttonName(getLocalizer(), "workspace/exitEnabled"),
                new SelectionAdapter() {
                    @Override
                    public void widgetSelected(SelectionEvent se) {
                        refreshExitingButtons();
                    }
                });
        quitOnExitButton = UIFactory.newRadioButton(exitingGroup, UIFactory.buttonName(getLocalizer(), "workspace/quitOnExit"), null);
        shutdownOnExitButton = UIFactory.newRadioButton(exitingGroup, UIFactory.buttonName(getLocalizer(), "workspace/shutdownOnExit"), null);
    }

    /**
     * Refresh exiting buttons.
     */
    void refreshExitingButtons() {
        // Ticking exits selects quit as the default and clears shutdown; unticking clears both and
        // greys them out.
        boolean state = exitEnabledButton.getSelection();
        quitOnExitButton.setEnabled(state);
        quitOnExitButton.setSelection(state);
        shutdownOnExitButton.setEnabled(state);
        shutdownOnExitButton.setSelection(false);
    }

    private void constructSleepingGroup(Composite parentComposite) {
        Group sleepingGroup = UIFactory.newGroup(parentComposite, UIFactory.groupName(getLocalizer(), "workspace/sleeping"));
        sleepingGroup.setLayout(UIFactory.newGridLayout(2));
        sleepingGroup.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER | GridData.GRAB_HORIZONTAL));

        sleepTimeoutButton = UIFactory.newCheckBoxButton(sleepingGroup, UIFactory.buttonName(getLocalizer(), "workspace/sleepTimeout"),
                new SelectionAdapter() {
                    @Override
                    public void widgetSelected(SelectionEvent se) {
                        refreshSleepTimeout();
                    }
                });
        sleepTimeoutSpinner = UIFactory.newSpinner(sleepingGroup, null, 0, 1, 5, 5, 15);
    }

    /**
     * Refresh sleep timeout.
     */
    void refreshSleepTimeout() {
        boolean state = sleepTimeoutButton.getSelection();
        // Unticking resets the spinner to 0, the value read back as no sleep timeout; ticking
        // keeps the spinner's current value and enables it.
        if (!state) {
            sleepTimeoutSpinner.setSelection(0);
        }
        sleepTimeoutSpinner.setEnabled(state);
    }

    private void constructUpdaterGroup(Composite parentComposite) {
        Group updaterGroup = UIFactory.newGroup(parentComposite, UIFactory.groupName(getLocalizer(), "workspace/updater"));
        updaterGroup.setLayout(UIFactory.newGridLayout(2));
        updaterGroup.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER | GridData.GRAB_HORIZONTAL));

        // Holds the check-for-updates flag that load and store read and write.
        updaterButton = UIFactory.newCheckBoxButton(updaterGroup, UIFactory.buttonName(getLocalizer(), "workspace/updater"), null);
    }
}
