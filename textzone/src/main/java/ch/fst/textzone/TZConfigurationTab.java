/*
 * Builds the TextZone configuration tab, with groups for text font and colour, speaking modes,
 * sentence separators and printer choice. constructModuleTab must run first, because
 * loadModuleConfigInTab, storeModuleConfigFromTab and resetTabUI use the widget fields it assigns.
 * Loading copies the zone's state into the widgets and into the speakingMode bit field, and
 * storing writes the widgets and that field back to the zone. A new printer choice is written to
 * the zone's configuration as soon as it is picked, not when the tab is stored.
 */
package ch.fst.textzone;

import ch.fst.hector.Hector;
import ch.fst.hector.Utils;
import ch.fst.hector.config.exceptions.ConfigStoringException;
import ch.fst.hector.event.data.SpeakData;
import ch.fst.hector.localization.Localizer;
import ch.fst.hector.module.GraphicalModule;
import ch.fst.hector.ui.ColorField;
import ch.fst.hector.ui.FontField;
import ch.fst.hector.ui.UIFactory;
import ch.fst.hector.ui.configuration.ConfigurationCenter;
import ch.fst.hector.ui.configuration.GraphicalModuleConfigurationTab;
import ch.fst.hector.ui.window.WindowsManager;
import ch.fst.hector.ui.workspace.WorkSpace;
import ch.fst.textzone.exceptions.NoneAvailablePrinterException;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class TZConfigurationTab extends GraphicalModuleConfigurationTab 
{	
	private FontField textFontField;
	private ColorField textColorField;
	
	private Button charsSpeakingCheckBox;
	private Button wordsSpeakingCheckBox;
	private Button sentencesSpeakingCheckBox;

	/**
	 * Working copy of the speaking mode as a sum of SpeakData.CHAR_TYPE, WORD_TYPE and
	 * SENTENCE_TYPE; checkbox clicks edit it, and storeModuleConfigFromTab hands it to the zone.
	 */
	private int speakingMode;
	
	/**
	 * Index i holds the checkbox for TextZone.sentenceSeparatorsList[i]; load and store depend on
	 * this pairing, so both arrays must keep the same order and length.
	 */
	private Button[] separatorsToggleButtons;
	
	private Label printerNameLabel;
	
	public TZConfigurationTab(GraphicalModule configuredModule, ConfigurationCenter configurationCenter, Localizer localizer, WorkSpace workSpace) 
	{
		super(configuredModule, configurationCenter, localizer, workSpace);
	}

	@Override
	protected void constructModuleTab(Composite moduleConfigurationComposite)
	{
		moduleConfigurationComposite.setLayout(UIFactory.newGridLayout(1));
		constructTextStyleGroup(moduleConfigurationComposite);
		constructSpeakingModesCheckBoxes(moduleConfigurationComposite);
		constructSeparators(moduleConfigurationComposite);
		constructPrinting(moduleConfigurationComposite);
	}

	@Override
	public void loadModuleConfigInTab()
	{
		TextZone textZone = getTextZone();
		textColorField.setColor(textZone.getFontColor());
		textFontField.setFont(textZone.getFont());

		// speakingMode must be set before resetTabUI, because refreshSpeakingModesCheckBoxes reads
		// the field rather than the zone.
		speakingMode = textZone.getSpeakingMode();
		loadSeparators();

		resetTabUI();
	}

	@Override
	public void storeModuleConfigFromTab() throws ConfigStoringException
	{
		TextZone textZone = getTextZone();
		
		// Font and colour are pushed to the zone only while Hector.running is true, whereas
		// speaking mode and separators are stored in every case.
		if (Hector.running) {
			textZone.setFont(textFontField.getFont());
			textZone.setFontColor(textColorField.getColor());
		}
		
		textZone.setSpeakingMode(speakingMode);
		storeSeparators();
	}
	
	@Override
	public void resetTabUI()
	{
		refreshSpeakingModesCheckBoxes();
		refreshTab();
	}
	
	private void constructTextStyleGroup(Composite parentComposite)
	{
		Group textStyleGroup = UIFactory.newGroup(parentComposite, UIFactory.groupName(getLocalizer(), "textStyle"));
		textStyleGroup.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER | GridData.GRAB_HORIZONTAL));
		textStyleGroup.setLayout(UIFactory.newGridLayout(2));
		
		UIFactory.newLabel(textStyleGroup, UIFactory.labelName(getLocalizer(), "textFont"));
		textFontField = new FontField(textStyleGroup);
		textFontField.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e)
			{
				refreshTab();
			}
		});
		
		UIFactory.newLabel(textStyleGroup, UIFactory.labelName(getLocalizer(), "textColor"));
		textColorField = new ColorField(textStyleGroup);
		textColorField.setSize(50, 25);		
	}
	
	private void constructSpeakingModesCheckBoxes(Composite parentComposite)
	{
		Group speakingModeCheckboxesGroup = UIFactory.newGroup(parentComposite, UIFactory.groupName(getLocalizer(), "speakingModes"));
		speakingModeCheckboxesGroup.setLayoutData(UIFactory.newCenteredGridData(2));
		speakingModeCheckboxesGroup.setLayout(UIFactory.newGridLayout(3));

		// The three checkboxes share this one listener; modifySpeakingMode tells them apart by
		// comparing the widget's identity.
		SelectionAdapter speakingModeListener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent selectionEvent) {
				modifySpeakingMode((Button) selectionEvent.widget);
			}
		};
		
		charsSpeakingCheckBox = UIFactory.newCheckBoxButton(speakingModeCheckboxesGroup,
				UIFactory.buttonName(getLocalizer(), "charsSpeaking"), speakingModeListener);
		wordsSpeakingCheckBox = UIFactory.newCheckBoxButton(speakingModeCheckboxesGroup,
				UIFactory.buttonName(getLocalizer(), "wordsSpeaking"), speakingModeListener);
		sentencesSpeakingCheckBox = UIFactory.newCheckBoxButton(speakingModeCheckboxesGroup,
			UIFactory.buttonName(getLocalizer(), "sentencesSpeaking"), speakingModeListener);
	}
	
	private void constructSeparators(Composite parentComposite)
	{
		char[] separators = TextZone.sentenceSeparatorsList;
		separatorsToggleButtons = new Button[separators.length];
		
		Group separatorsCheckboxesGroup = UIFactory.newGroup(parentComposite, UIFactory.groupName(getLocalizer(), "sentencesSeparators"));
		separatorsCheckboxesGroup.setLayoutData(UIFactory.newCenteredGridData(2));
		separatorsCheckboxesGroup.setLayout(UIFactory.newGridLayout(7));
		
		for (int i=0; i<separators.length; i++) 
		{
			// These checkboxes get no listener, so their state is read only by storeSeparators
			// when the tab is stored.
			separatorsToggleButtons[i] = UIFactory.newCheckBoxButton(separatorsCheckboxesGroup,
					Character.toString(separators[i]), null);
		}
	}


	private void loadSeparators()
	{
		char[] separators = TextZone.sentenceSeparatorsList;
		String currentSeparators = getTextZone().getSentenceSeparators(); 
		for (int i=0; i<separators.length; i++) 
		{
			// A checkbox is selected when its character appears anywhere in the saved string, in
			// any order. If the saved string holds the first and third listed characters, only
			// buttons 0 and 2 are checked; an empty string checks none.
			separatorsToggleButtons[i].setSelection(currentSeparators.indexOf(separators[i])>-1);
		}
	}
	
	private void storeSeparators()
	{
		char[] separators = TextZone.sentenceSeparatorsList;
		// The result follows the order of sentenceSeparatorsList, not the saved or clicked order,
		// and it is an empty string when nothing is checked.
		String currentSeparators = "";
		for (int i=0; i<separators.length; i++) 
		{
			if (separatorsToggleButtons[i].getSelection()) {
				currentSeparators += separators[i];
			} 
		}
		getTextZone().setSentenceSeparators(currentSeparators);
	}

	
	/**
	 * Finds the mask that matches the clicked checkbox, then sets or clears that bit according to
	 * the checkbox's new state. For example, if only CHAR_TYPE is set and the user ticks the words
	 * box, the mode becomes CHAR_TYPE plus WORD_TYPE, while unticking the chars box afterwards
	 * leaves only WORD_TYPE.
	 */
	protected void modifySpeakingMode(Button modifiedCheckBox) 
	{
		int modeToChange = 0;
		if (modifiedCheckBox == charsSpeakingCheckBox) {
			modeToChange = SpeakData.CHAR_TYPE;
		}
		if (modifiedCheckBox == wordsSpeakingCheckBox) {
			modeToChange = SpeakData.WORD_TYPE;
		}
		if (modifiedCheckBox == sentencesSpeakingCheckBox) {
			modeToChange = SpeakData.SENTENCE_TYPE;
		}
		if (modifiedCheckBox.getSelection()) {
			speakingMode = Utils.setBit(speakingMode, modeToChange);
		} else {
			speakingMode = Utils.unsetBit(speakingMode, modeToChange);
		}
	}
	
	/**
	 * Reverse of modifySpeakingMode: each checkbox is selected exactly when its bit is set in
	 * speakingMode.
	 */
	protected void refreshSpeakingModesCheckBoxes() 
	{
		charsSpeakingCheckBox.setSelection(Utils.bitIsSet(speakingMode, SpeakData.CHAR_TYPE));
		wordsSpeakingCheckBox.setSelection(Utils.bitIsSet(speakingMode, SpeakData.WORD_TYPE));
		sentencesSpeakingCheckBox.setSelection(Utils.bitIsSet(speakingMode, SpeakData.SENTENCE_TYPE));
	}
	
	private void constructPrinting(Composite parentComposite)
	{
		Group printingGroup = UIFactory.newGroup(parentComposite, UIFactory.groupName(getLocalizer(), "printing"));
		printingGroup.setLayoutData(UIFactory.newCenteredGridData(1));
		printingGroup.setLayout(UIFactory.newGridLayout(2));
		Button changePrinterBtn = UIFactory.newPushButton(printingGroup, 
				UIFactory.buttonName(getLocalizer(), "changePrinter"), new SelectionAdapter(){
					public void widgetSelected(SelectionEvent e) 
					{
						changePrinter();
					}
				});
		changePrinterBtn.setLayoutData(UIFactory.newCenteredGridData(2));
		
		UIFactory.newLabel(printingGroup, UIFactory.labelName(getLocalizer(), "printer"));
		printerNameLabel = UIFactory.newStatusLabel(printingGroup);
		String printerName = getTextZone().getConfiguration().getPrinterName();
		// An empty configured name is shown as "-" so the label is not blank.
		printerNameLabel.setText(printerName.isEmpty() ? "-" : printerName);
	}
	
	/**
	 * Opens the native printer dialog over the configuration center; a null result means the user
	 * cancelled, and nothing changes. When no printer is installed, an error box is shown instead.
	 */
	void changePrinter()
	{
		try {
			PrinterData printerData = TextPrinter.choosePrinter(configurationCenter, "message");
			if (printerData != null) {
				getTextZone().getConfiguration().setPrinterName(printerData.name);
				getTextZone().getConfiguration().setPrinterDriver(printerData.driver);
				printerNameLabel.setText(printerData.name);
				// Repacks the printing group so the label is resized to fit the new name.
				printerNameLabel.getParent().pack();
				refreshTab();
			}
		} catch (NoneAvailablePrinterException nape) {
			WindowsManager.displayErrorBox(getLocalizer(), nape);
		}
	}
	
	/**
	 * The cast depends on the configured module being a TextZone; any other type throws
	 * ClassCastException here.
	 */
	public TextZone getTextZone() 
	{
		return (TextZone)getConfiguredObject();
	}
}
