/*
 * Builds the word predictor's configuration tab with SWT widgets and moves values between it and
 * the WordPredictor returned by getConfiguredObject. constructModuleTab must run before
 * loadModuleConfigInTab, since loading writes into the widget fields that construction creates.
 * Orientation, colour and font changes reach the predictor at once through listeners. The two
 * word-count spinners are written only by storeModuleConfigFromTab. The user group also offers
 * clearing the user dictionary after a confirmation question.
 */
package ch.fst.wordpredictor;

import ch.fst.hector.config.exceptions.ConfigStoringException;
import ch.fst.hector.localization.Localizer;
import ch.fst.hector.module.GraphicalModule;
import ch.fst.hector.ui.ColorField;
import ch.fst.hector.ui.FontField;
import ch.fst.hector.ui.UIFactory;
import ch.fst.hector.ui.configuration.ConfigurationCenter;
import ch.fst.hector.ui.configuration.GraphicalModuleConfigurationTab;
import ch.fst.hector.ui.window.WindowsManager;
import ch.fst.hector.ui.workspace.WorkSpace;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

public class WPConfigurationTab extends GraphicalModuleConfigurationTab {

	private Button verticalOrientationButton;
	private Button horizontalOrientationButton;

	private ColorField downStateColorField;
	private ColorField upStateColorField;
	private FontField wordsFontField;

	private Spinner userWordsSpinner;
	private Spinner appWordsSpinner;

	public WPConfigurationTab(GraphicalModule configuredModule,
			ConfigurationCenter configurationCenter, Localizer localizer,
			WorkSpace workSpace) {
		super(configuredModule, configurationCenter, localizer, workSpace);
	}

	@Override
	protected void constructModuleTab(Composite moduleConfigurationComposite) {
		// A one-column grid stacks the style, user and application groups vertically in that
		// order.
		moduleConfigurationComposite.setLayout(UIFactory.newGridLayout(1));
		constructPredictionStyleGroup(moduleConfigurationComposite);
		constructUserWordsGroup(moduleConfigurationComposite);
		constructAppWordsGroup(moduleConfigurationComposite);
	}

	public void loadModuleConfigInTab() {
		WordPredictor wordPredictor = getWordPredictor();
		// Both radios are set from the same flag, so exactly one of them is selected after
		// loading.
		verticalOrientationButton.setSelection(!wordPredictor.isHorizontal());
		horizontalOrientationButton.setSelection(wordPredictor.isHorizontal());
		upStateColorField.setColor(wordPredictor.getUpStateColor());
		downStateColorField.setColor(wordPredictor.getDownStateColor());
		wordsFontField.setFont(wordPredictor.getFont());
		userWordsSpinner.setSelection(wordPredictor
				.getPredictionWordsCount(WPConfig.userMode));
		appWordsSpinner.setSelection(wordPredictor
				.getPredictionWordsCount(WPConfig.appMode));
	}

	/**
	 * Only the spinner counts are stored here; style values were already pushed to the predictor
	 * by the listeners.
	 */
	public void storeModuleConfigFromTab() throws ConfigStoringException {
		getWordPredictor().setPredictionWordsCount(WPConfig.userMode,
				userWordsSpinner.getSelection());
		getWordPredictor().setPredictionWordsCount(WPConfig.appMode,
				appWordsSpinner.getSelection());
	}

	public void resetTabUI() {
	}

	private void constructPredictionStyleGroup(Composite parentComposite) {
		Group wordsStyleGroup = UIFactory.newGroup(parentComposite, UIFactory
				.groupName(getLocalizer(), "wordsStyle"));
		wordsStyleGroup.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_CENTER));
		// Four columns: the colour row places label, field, label, field, and the font row places
		// a label plus a field spanning three columns.
		wordsStyleGroup.setLayout(UIFactory.newGridLayout(4));

		constructOrientationRadios(wordsStyleGroup);
		constructColorFields(wordsStyleGroup);
		constructFontChooser(wordsStyleGroup);
	}

	private void constructOrientationRadios(Group wordsStyleGroup) {
		// One adapter serves both radios; changeOrientation reads only the horizontal button's
		// state, so a click on either one yields the right orientation.
		SelectionAdapter selectionAdapter = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				changeOrientation();
			}
		};
		UIFactory.newLabel(wordsStyleGroup, UIFactory.labelName(getLocalizer(),
				"orientation"));
		verticalOrientationButton = UIFactory.newRadioButton(wordsStyleGroup,
				UIFactory.buttonName(getLocalizer(), "vertical"),
				selectionAdapter);
		horizontalOrientationButton = UIFactory.newRadioButton(
				wordsStyleGroup, UIFactory.buttonName(getLocalizer(),
						"horizontal"), selectionAdapter);
		horizontalOrientationButton.setLayoutData(UIFactory.newSpannedGridData(1, 2));
	}
	
	void doSetUpStateColor() {
		getWordPredictor().setUpStateColor(upStateColorField.getColor());
	}
	
	void doSetDownStateColor() {
		getWordPredictor().setDownStateColor(downStateColorField.getColor());
	}

	private void constructColorFields(Group wordsStyleGroup) {

		UIFactory.newLabel(wordsStyleGroup, UIFactory.labelName(getLocalizer(),
				"upState"));
		upStateColorField = new ColorField(wordsStyleGroup);
		upStateColorField.setSize(50, 25);
		// Each modification of the field pushes the new up-state colour to the predictor
		// immediately, with no separate store step.
		upStateColorField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				doSetUpStateColor();
			}
		});
		
		UIFactory.newLabel(wordsStyleGroup, UIFactory.labelName(getLocalizer(),
				"downState"));
		downStateColorField = new ColorField(wordsStyleGroup);
		downStateColorField.setSize(50, 25);
		// As for the up-state field, every change is applied to the predictor at once.
		downStateColorField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				doSetDownStateColor();
			}
		});
	}

	void doSetFont() {
		// The font goes to the predictor first, then refreshTab runs so the tab reflects the new
		// font.
		getWordPredictor().setFont(wordsFontField.getFont());
		refreshTab();
	}

	private void constructFontChooser(Group wordsStyleGroup) {

		UIFactory.newLabel(wordsStyleGroup, UIFactory.labelName(getLocalizer(),
				"wordsFont"));
		wordsFontField = new FontField(wordsStyleGroup);
		wordsFontField.setLayoutData(new GridData(SWT.NONE, SWT.NONE, false,false,3,1));
		wordsFontField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				doSetFont();
			}
		});
	}

	private void constructUserWordsGroup(Composite parentComposite) {
		Group userWordsGroup = UIFactory.newGroup(parentComposite, UIFactory
				.groupName(getLocalizer(), "userWords"));
		userWordsGroup.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_CENTER));
		userWordsGroup.setLayout(UIFactory.newGridLayout(2));

		userWordsSpinner = UIFactory.newSpinner(userWordsGroup, UIFactory
				.labelName(getLocalizer(), "userWordsCount"), 0, 1,
				10, 2, 20);

		Button resetWordsBtn = UIFactory.newPushButton(userWordsGroup,
				UIFactory.buttonName(getLocalizer(), "resetUserDictionary"),
				new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						askForUserWordsClear();
					}
				});
		resetWordsBtn.setLayoutData(UIFactory.newCenteredGridData(2));

		Label userInfos = UIFactory.newStatusLabel(userWordsGroup);
		userInfos.setLayoutData(UIFactory.newCenteredGridData(2));
		// The user dictionary note receives MINIMUM_USER_WORDS_PONDERATION, converted to text, as
		// a parameter.
		userInfos.setText(UIFactory.statusText(getLocalizer(), "userDictInfo",
				Integer.toString(WordPredictor.MINIMUM_USER_WORDS_PONDERATION)));
	}

	void askForUserWordsClear() {
		// The user words are cleared only when the question box returns true; declining leaves the
		// dictionary untouched.
		if (WindowsManager.displayModuleQuestionBox(getLocalizer(),
				"askClearUserWords", "")) {
			getWordPredictor().clearUserWords();
		}
	}

	private void constructAppWordsGroup(Composite parentComposite) {
		Group appWordsGroup = UIFactory.newGroup(parentComposite, UIFactory
				.groupName(getLocalizer(), "appWords"));
		appWordsGroup.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_CENTER));
		appWordsGroup.setLayout(UIFactory.newGridLayout(2));

		appWordsSpinner = UIFactory.newSpinner(appWordsGroup, UIFactory
				.labelName(getLocalizer(), "appWordsCount"), 0, 1,
				10, 2, 20);

		Label appInfos = UIFactory.newStatusLabel(appWordsGroup);
		appInfos.setLayoutData(UIFactory.newSpannedGridData(1, 3));
		appInfos.setText(UIFactory.statusText(getLocalizer(), "appDictInfo"));
	}

	void changeOrientation() {
		// The new orientation is taken from the horizontal radio and then the predictor is
		// redrawn.
		getWordPredictor().setIsHorizontal(horizontalOrientationButton.getSelection());
		getWordPredictor().redraw();
	}

	private WordPredictor getWordPredictor() {
		// The cast requires the configured module to be a WordPredictor; any other type throws
		// ClassCastException.
		return (WordPredictor) getConfiguredObject();
	}
}
