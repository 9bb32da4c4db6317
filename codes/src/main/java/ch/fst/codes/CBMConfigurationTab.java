/*
 * Builds the configuration panel for the code-based memory: two checkboxes for the translation
 * modes, a hint label under the repetition option, and a button that clears the stored codes.
 * Loading copies the memory's two flags into the checkboxes, and storing writes the checkbox
 * states back. The hint label's enabled state follows the repetition checkbox, both when the user
 * clicks it and right after loading. constructModuleTab must run before loading or storing,
 * because it creates the widgets those methods read and write.
 */
package ch.fst.codes;

import ch.fst.hector.localization.Localizer;
import ch.fst.hector.module.Module;
import ch.fst.hector.ui.UIFactory;
import ch.fst.hector.ui.configuration.ConfigurationCenter;
import ch.fst.hector.ui.configuration.ModuleConfigurationTab;
import ch.fst.hector.ui.window.WindowsManager;
import ch.fst.hector.ui.workspace.WorkSpace;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class CBMConfigurationTab extends ModuleConfigurationTab {

  private Button atWordEndTranslationCheckBox;

  private Button afterRepetitionTranslationCheckBox;

  private Label repetitionTooltip;

  public CBMConfigurationTab(Module configuredModule, ConfigurationCenter configurationCenter,
      Localizer localizer, WorkSpace workSpace) {
    super(configuredModule, configurationCenter, localizer, workSpace);
  }

  /**
   * Uses a one-column grid, so the translation mode group sits above the centered reset button.
   */
  protected void constructModuleTab(Composite moduleConfigurationComposite) {
    // Default layout
    moduleConfigurationComposite.setLayout(UIFactory.newGridLayout(1));

    // Translation mode options
    constructTranslationModesCheckBoxes(moduleConfigurationComposite);

    // Reset codes button
    Button resetCodesBtn = UIFactory.newPushButton(moduleConfigurationComposite, UIFactory
        .buttonName(getLocalizer(), "resetCodesMemory"), new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        askForCodesMemoryClear();
      }
    });
    resetCodesBtn.setLayoutData(UIFactory.newCenteredGridData(1));

  }

  public void resetTabUI() {
    // Nothing to do
  }

  public void loadModuleConfigInTab() {
    // The checkbox fields are set only in constructTranslationModesCheckBoxes, so calling this
    // before the tab is built throws a NullPointerException.
    atWordEndTranslationCheckBox.setSelection(getCodeBasedMemory().getTranslateAtWordEnd());
    afterRepetitionTranslationCheckBox
        .setSelection(getCodeBasedMemory().getTranslateAfterRepetition());
    // Needed because setSelection does not send a selection event in SWT, so the listener never
    // runs here and the hint label would keep its old enabled state.
    changeRepetition();
  }

  /**
   * Only the two checkbox states are saved; the hint label holds no configuration.
   */
  public void storeModuleConfigFromTab() {
    getCodeBasedMemory().setTranslateAtWordEnd(atWordEndTranslationCheckBox.getSelection());
    getCodeBasedMemory().setTranslateAfterRepetition(
        afterRepetitionTranslationCheckBox.getSelection());
  }

  void changeRepetition() {
    // Greys out the auto-repeat hint whenever repetition after translation is unchecked.
    repetitionTooltip.setEnabled(afterRepetitionTranslationCheckBox.getSelection());
  }

  private void constructTranslationModesCheckBoxes(Composite parentComposite) {
    Group translationModeCheckboxesGroup = UIFactory.newGroup(parentComposite, UIFactory
        .groupName(getLocalizer(), "translationModes"));

    // Placing the layout
    translationModeCheckboxesGroup.setLayoutData(UIFactory.newCenteredGridData(1));
    // With two columns each checkbox spans both cells, while the last row has a blank placeholder
    // on the left and the hint on the right, which indents the hint under the repetition checkbox.
    translationModeCheckboxesGroup.setLayout(UIFactory.newGridLayout(2));

    // Translation at word end
    atWordEndTranslationCheckBox = UIFactory.newCheckBoxButton(translationModeCheckboxesGroup,
        UIFactory.buttonName(getLocalizer(), "translateAtWordEnd"), null);
    // Placing the checkbox on the grid
    atWordEndTranslationCheckBox.setLayoutData(UIFactory.newSpannedGridData(1, 2));

    // Repeat after a translation
    afterRepetitionTranslationCheckBox = UIFactory.newCheckBoxButton(
        translationModeCheckboxesGroup, UIFactory.buttonName(getLocalizer(),
            "translateAfterRepetition"), null);
    afterRepetitionTranslationCheckBox.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent se) {
        changeRepetition();
      }
    });
    // Placing the checkbox on the grid
    afterRepetitionTranslationCheckBox.setLayoutData(UIFactory.newSpannedGridData(1, 2));

    // Define the tooltip
    UIFactory.newPlaceholder(translationModeCheckboxesGroup).setText("          ");
    repetitionTooltip = UIFactory.newStatusLabel(translationModeCheckboxesGroup, 1.0f);
    repetitionTooltip.setAlignment(SWT.LEFT);
    repetitionTooltip.setText(UIFactory.statusText(getLocalizer(), "autoRepeatTooltip"));

  }

  // Gets the associated CodeBasedMemory to use its data
  public CodeBasedMemory getCodeBasedMemory() {
    // The cast assumes the configured module is a CodeBasedMemory; any other module makes it throw
    // ClassCastException.
    return (CodeBasedMemory) this.getConfiguredObject();
  }

  void askForCodesMemoryClear() {
    // Codes are cleared only if the user confirms the question; declining leaves the memory
    // unchanged.
    if (WindowsManager.displayModuleQuestionBox(getLocalizer(), "ask_reset", "")) {
      getCodeBasedMemory().resetCodes();
    }
  }

}
