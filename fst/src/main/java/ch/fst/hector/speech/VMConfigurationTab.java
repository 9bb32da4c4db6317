package ch.fst.hector.speech;

import ch.fst.hector.Utils;
import ch.fst.hector.config.exceptions.ConfigLoadingException;
import ch.fst.hector.localization.Localizer;
import ch.fst.hector.module.Module;
import ch.fst.hector.speech.exceptions.SpeechException;
import ch.fst.hector.speech.exceptions.UnknownVoiceException;
import ch.fst.hector.ui.UIFactory;
import ch.fst.hector.ui.configuration.ConfigurationCenter;
import ch.fst.hector.ui.configuration.ModuleConfigurationTab;
import ch.fst.hector.ui.window.WindowsManager;
import ch.fst.hector.ui.workspace.WorkSpace;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Text;

/**
 * Configuration panel for the Voices Manager
 * 
 */
public class VMConfigurationTab extends ModuleConfigurationTab {

	static Logger logger = Logger.getLogger(VMConfigurationTab.class);

	/**
	 * @uml.property name="voicesList"
	 * @uml.associationEnd
	 */
	private List voicesList;

	/**
	 * @uml.property name="defaultParametersButton"
	 * @uml.associationEnd
	 */
	private Button defaultParametersButton;

	/**
	 * @uml.property name="personalParametersButton"
	 * @uml.associationEnd
	 */
	private Button personalParametersButton;

	/**
	 * @uml.property name="voiceVolumeScale"
	 * @uml.associationEnd
	 */
	private Scale voiceVolumeScale;

	/**
	 * @uml.property name="voicePitchScale"
	 * @uml.associationEnd
	 */
	private Scale voicePitchScale;

	/**
	 * @uml.property name="voiceRateScale"
	 * @uml.associationEnd
	 */
	private Scale voiceRateScale;

	/**
	 * @uml.property name="voiceDemoText"
	 * @uml.associationEnd
	 */
	private Text voiceDemoText;

	/**
	 * Creates the Voices Manager configuration tab
	 * 
	 * @param configuredModule
	 *            The manager
	 * @param configurationCenter
	 *            The configuration center
	 * @param localizer
	 *            The hector localizer
	 * @param workSpace
	 *            The workspace
	 */
	public VMConfigurationTab(Module configuredModule, ConfigurationCenter configurationCenter, Localizer localizer,
			WorkSpace workSpace) {
		super(configuredModule, configurationCenter, localizer, workSpace);
	}

	/**
	 * Two-column grid. The voices list spans both columns on the first row; parameters and tester
	 * share the second row.
	 */
	protected void constructModuleTab(Composite moduleConfigurationComposite) {
		moduleConfigurationComposite.setLayout(UIFactory.newGridLayout(2));

		constructVoicesList(moduleConfigurationComposite);
		constructVoiceParams(moduleConfigurationComposite);
		constructVoiceTester(moduleConfigurationComposite);
	}

	/**
	 * Returns the linked Voices Manager
	 * 
	 */
	public VoicesManager getConfiguredObject() {
		return (VoicesManager) super.getConfiguredObject();
	}

	/**
	 * Called by super widget. Used to inject module configuration into UI
	 * widgets
	 */
	protected void loadModuleConfigInTab() throws ConfigLoadingException {
		VoicesManager vm = getConfiguredObject();

		// Items are filled only once. They are listed in getVoicesIds order, so an id's index in
		// that array is also its row in this list.
		if (voicesList.getItemCount() == 0) {
			voicesList.setItems(vm.getVoicesNames());
		}

		// Both radio buttons are set explicitly because refreshUseDefaults below reads only the
		// defaults button.
		defaultParametersButton.setSelection(vm.getUseDefaults());
		personalParametersButton.setSelection(!vm.getUseDefaults());
		voicesList.setSelection(Utils.getIndex(vm.getVoicesIds(), vm.getSelectedVoiceId()));

		// The most important : initialize use defaults vs. personal buttons
		refreshUseDefaults();

		// Parameters are reloaded here even though refreshUseDefaults already did it. There a
		// missing voice is only logged; here it fails the load.
		setDemoText();
		try {
			updateVoiceParameters();
		} catch (UnknownVoiceException uve) {
			throw new ConfigLoadingException(uve);
		}
	}

	/**
	 * Called by super widget. Used to extract module configuration from UI
	 * widgets and store it in the configuration element
	 */
	protected void storeModuleConfigFromTab() {
		configureVoicesManager();
	}

	/**
	 * This tab keeps no state apart from its widgets, so there is nothing to reset.
	 */
	public void resetTabUI() {
		// Do nothing
	}

	private void constructVoicesList(Composite parentComposite) {
		Group voicesListGroup = UIFactory.newGroup(parentComposite, UIFactory.groupName(hectorLocalizer(),
				"voicesManager/voicesList"));
		voicesListGroup.setLayoutData(UIFactory.newSpannedSizedGridData(2, 1, 200, 250));
		voicesListGroup.setLayout(new FillLayout(SWT.VERTICAL));

		voicesList = new List(voicesListGroup, SWT.V_SCROLL);
		voicesList.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent selectionEvent) {
				selectVoice();
			}
		});
	}

	/**
	 * Function called upon selection of a new voice. Calls the configured
	 * module to select this new voice, and refresh this tab values
	 */
	protected void selectVoice() {
		logger.debug("Selecting voice...");

		// The index is -1 when nothing is selected, and such an event is ignored.
		if (voicesList.getSelectionIndex() > -1) {
			try {
				VoicesManager voicesManager = getConfiguredObject();
				// The shown name is mapped back to an id; if two voices share a name, the first id
				// wins.
				voicesManager.setSelectedVoice(voicesManager.getVoiceIdForName(voicesList.getSelection()[0]));

				// Refreshes after switching so the scales show the new voice's values; with
				// defaults selected, the new voice is reset too.
				refreshUseDefaults();
				setDemoText();

			} catch (UnknownVoiceException uve) {
				WindowsManager.displayErrorBox(getLocalizer(), uve);
			}
		}
	}

	private void constructVoiceParams(Composite parentComposite) {
		Group voiceInfosGroup = UIFactory.newGroup(parentComposite, UIFactory.groupName(hectorLocalizer(),
				"voicesManager/voiceParams"));
		voiceInfosGroup.setLayout(UIFactory.newGridLayout(2));

		SelectionAdapter toggleAdapter = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent se) {
				// Radio buttons also fire on deselection. Only the newly selected button acts, so
				// one toggle triggers one refresh.
				if (((Button) se.widget).getSelection()) {
					logger.debug("Selected useDefaults toggle...");

					refreshUseDefaults();
				}
			}
		};
		defaultParametersButton = UIFactory.newRadioButton(voiceInfosGroup, UIFactory.buttonName(hectorLocalizer(),
				"voicesManager/defaults"), toggleAdapter);
		personalParametersButton = UIFactory.newRadioButton(voiceInfosGroup, UIFactory.buttonName(hectorLocalizer(),
				"voicesManager/personal"), toggleAdapter);

		// Scale ranges 0..100 match the [0,100] parameter range of the synthesizer.
		voicePitchScale = UIFactory.newScale(voiceInfosGroup, UIFactory.labelName(hectorLocalizer(),
				"voicesManager/voicePitch"), 0, 100);
		voiceRateScale = UIFactory.newScale(voiceInfosGroup, UIFactory.labelName(hectorLocalizer(),
				"voicesManager/voiceRate"), 0, 100);
		voiceVolumeScale = UIFactory.newScale(voiceInfosGroup, UIFactory.labelName(hectorLocalizer(),
				"voicesManager/voiceVolume"), 0, 100);
	}

	/**
	 * Function called upon toggle of the use default values vs. personal
	 * infos/parameters. Call the configured module to choose between default
	 * voices parameters and personal (modified) ones.
	 */
	protected void refreshUseDefaults() {
		boolean useDefaults = defaultParametersButton.getSelection();

		if (logger.isDebugEnabled()) {
			logger.debug("Refreshing use defaults toggle buttons (" + useDefaults + ")...");
		}

		// Only "defaults on" is applied immediately. Choosing personal values reaches the manager
		// only through configureVoicesManager, when storing or testing.
		if (useDefaults) {
			getConfiguredObject().setUseDefaults(true);
		}

		try {
			updateVoiceParameters();
		} catch (UnknownVoiceException uve) {
			logger.debug("Error while resetting voice parameters...", uve);
		}

		// Pitch also stays disabled when the synthesizer cannot change it.
		voicePitchScale.setEnabled(!useDefaults && getConfiguredObject().canChangePitch());
		voiceRateScale.setEnabled(!useDefaults);
		voiceVolumeScale.setEnabled(!useDefaults);
	}

	private void constructVoiceTester(Composite parentComposite) {
		Group voiceTestGroup = UIFactory.newGroup(parentComposite, UIFactory.groupName(hectorLocalizer(),
				"voicesManager/voiceTester"));
		voiceTestGroup.setLayout(UIFactory.newGridLayout(1));
		voiceDemoText = new Text(voiceTestGroup, SWT.WRAP | SWT.V_SCROLL);
		voiceDemoText.setLayoutData(UIFactory.newSpannedSizedGridData(1, 1, 200, 75));
		Button voiceTestButton = UIFactory.newPushButton(voiceTestGroup, UIFactory.buttonName(hectorLocalizer(),
				"voicesManager/voiceTest"), new SelectionAdapter() {
			public void widgetSelected(SelectionEvent selectionEvent) {
				testSelectedVoice();
			}
		});
		voiceTestButton.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_CENTER));
	}

	/**
	 * Function called when user wants to test the current voice. Applies the
	 * tab parameters to the configured module and speaks the text typed by
	 * user in the corresponding field.
	 */
	protected void testSelectedVoice() {
		logger.debug("Testing selected voice...");

		try {
			// Pushes the tab's current values into the live manager before speaking, even if the
			// tab is never stored.
			configureVoicesManager();
			getConfiguredObject().speak(voiceDemoText.getText());
		} catch (SpeechException se) {
			WindowsManager.displayErrorBox(getLocalizer(), se);
		}
	}

	private void updateVoiceParameters() throws UnknownVoiceException {
		VoicesManager voicesManager = getConfiguredObject();

		voicePitchScale.setSelection(voicesManager.getPitch());
		voiceRateScale.setSelection(voicesManager.getRate());
		voiceVolumeScale.setSelection(voicesManager.getVolume());
	}

	private void setDemoText() {
		voiceDemoText.setText(getConfiguredObject().getVoiceDemoText());
	}

	private void configureVoicesManager() {
		VoicesManager voicesManager = getConfiguredObject();

		// Scale values are applied before setUseDefaults. When defaults are on, resetVoice then
		// overrides the values just set.
		voicesManager.setPitch(voicePitchScale.getSelection());
		voicesManager.setRate(voiceRateScale.getSelection());
		voicesManager.setVolume(voiceVolumeScale.getSelection());
		voicesManager.setUseDefaults(defaultParametersButton.getSelection());
	}

}
