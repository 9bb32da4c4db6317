package ch.fst.buttonsbar;

import ch.fst.buttonsbar.exceptions.DuplicateButtonException;
import ch.fst.buttonsbar.exceptions.EmptyButtonException;
import ch.fst.hector.Hector;
import ch.fst.hector.Utils;
import ch.fst.hector.config.exceptions.ConfigLoadingException;
import ch.fst.hector.config.exceptions.ConfigStoringException;
import ch.fst.hector.event.EventsManager;
import ch.fst.hector.localization.Localizer;
import ch.fst.hector.module.GraphicalModule;
import ch.fst.hector.ui.ColorField;
import ch.fst.hector.ui.FontField;
import ch.fst.hector.ui.HidableComposite;
import ch.fst.hector.ui.UIFactory;
import ch.fst.hector.ui.configuration.ConfigurationCenter;
import ch.fst.hector.ui.configuration.GraphicalModuleConfigurationTab;
import ch.fst.hector.ui.window.WindowsManager;
import ch.fst.hector.ui.workspace.WorkSpace;

import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Configuration tab for ButtonsBar. A style group sets orientation, colors and font. An edit group
 * has a checkbox that opens a popup for creating, renaming, re-targeting and removing buttons.
 */
public class BBConfigurationTab extends GraphicalModuleConfigurationTab {
	
	static Logger logger = Logger.getLogger(BBConfigurationTab.class);

	/** the button that is currently edited */
	private BarButton currentButton;
	
	/** the composite that contains editable button name fields */
	private HidableComposite buttonNameComposite;
	
	/** the composite that contains editable button action fields */
	private HidableComposite buttonActionComposite;
	
	/** the composite that is used for creating a new button */
	private HidableComposite buttonCreationComposite;
	
	/** the composite that is used for modifying an existing button */
	private HidableComposite buttonModifyComposite;
	
	/** editable button name field */
	private Text buttonNameField;
	
	/** editable button action field */
	private Combo buttonActionCombo;
	
	/** radio button for vertical orientation */
	private Button verticalOrientationButton;
	
	/** radio button for horizontal orientation */
	private Button horizontalOrientationButton;
	
	/** editable buttons color fields */
	private ColorField downStateColorField, upStateColorField;
	
	/** editable font field for buttons labels */
	private FontField buttonsFontField;
	
	/** check box button to set bar in buttons editing mode */
	private Button modifyBarButtonsButton;
	
	/** the hash of available actions */
	private Hashtable<String, String> actions;
	
	/** the hash of available actions localized */
	private Hashtable<String, String> localizedActions = new Hashtable<String, String>();
	
	/** the popup window used when editing bar buttons */
	private Shell buttonsEditorPopup;
	
	/**
	 * Constructor
	 * @param configuredModule Buttons Bar
	 * @param configurationCenter Configuration Center
	 */
	public BBConfigurationTab(GraphicalModule configuredModule, ConfigurationCenter configurationCenter, Localizer localizer, WorkSpace workSpace) {
		super(configuredModule, configurationCenter, localizer, workSpace);
	}
	
	/** constructs tab UI */
	protected void constructModuleTab(Composite configurationCenterComposite) {
		configurationCenterComposite.setLayout(UIFactory.newGridLayout(1));
		constructButtonsStyleGroup(configurationCenterComposite);
		constructButtonsEditGroup(configurationCenterComposite);
	}
	
	// updates tab controls with values from ButtonsBar module configuration
	public void loadModuleConfigInTab() throws ConfigLoadingException {
		// Both radios mirror one boolean: true means horizontal.
		verticalOrientationButton.setSelection(!getButtonsBar().getOrientation());
		horizontalOrientationButton.setSelection(getButtonsBar().getOrientation());
		upStateColorField.setColor(getButtonsBar().getUpStateColor());
		downStateColorField.setColor(getButtonsBar().getDownStateColor());
		buttonsFontField.setFont(getButtonsBar().getFont());
		reloadActions();
	}
	
	// turns off buttons editing in module
	public void storeModuleConfigFromTab() throws ConfigStoringException {
		getButtonsBar().setButtonsEditing(false);
	}
	
	// turns off button editing in module
	public void resetTabUI() {
		// Edit mode is only left when the module is active and Hector is running.
		if (getButtonsBar().isActive() && (Hector.running)) {
			setModifyButtons(false);
		}
	}
	
	/** constructs the group that holds styling controls */
	private void constructButtonsStyleGroup(Composite configurationCenterComposite) {
		Group buttonsStyleGroup = UIFactory.newGroup(configurationCenterComposite, UIFactory.groupName(getLocalizer(), "buttonsStyle"));
		buttonsStyleGroup.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_CENTER));
		buttonsStyleGroup.setLayout(UIFactory.newGridLayout(4));
		constructOrientationRadios(buttonsStyleGroup);
		constructColorFields(buttonsStyleGroup);
		constructFontChooser(buttonsStyleGroup);
	}
	
	/** constructs tab orientation radios */
	private void constructOrientationRadios(Group buttonsStyleGroup) {
		SelectionAdapter selectionAdapter = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				changeOrientation();
			}
		};
		UIFactory.newLabel(buttonsStyleGroup, UIFactory.labelName(getLocalizer(), "orientation"));
		verticalOrientationButton = UIFactory.newRadioButton(buttonsStyleGroup, UIFactory.buttonName(getLocalizer(), "vertical"), selectionAdapter);
		horizontalOrientationButton = UIFactory.newRadioButton(buttonsStyleGroup, UIFactory.buttonName(getLocalizer(), "horizontal"), selectionAdapter);
		horizontalOrientationButton.setLayoutData(UIFactory.newSpannedGridData(1, 2));
	}
	
	/** sets up state color of module */
	void doSetUpStateColor() {
		getButtonsBar().setUpStateColor(upStateColorField.getColor());
	}

	/** sets down state color of module */
	void doSetDownStateColor() {
		getButtonsBar().setDownStateColor(downStateColorField.getColor());
	}
	
	/** constructs module buttons color fields */
	private void constructColorFields(Group buttonsStyleGroup) {
		// up state
		UIFactory.newLabel(buttonsStyleGroup, UIFactory.labelName(getLocalizer(), "upState"));
		upStateColorField = new ColorField(buttonsStyleGroup);
		upStateColorField.setSize(50, 25);
		upStateColorField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent me) {
				doSetUpStateColor();
			}
		});
		// down state
		UIFactory.newLabel(buttonsStyleGroup, UIFactory.labelName(getLocalizer(), "downState"));
		downStateColorField = new ColorField(buttonsStyleGroup);
		downStateColorField.setSize(50, 25);
		downStateColorField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent me) {
				doSetDownStateColor();
			}
		});
	}
	
	/** sets font for module buttons */
	void doSetFont() {
		getButtonsBar().setFont(buttonsFontField.getFont());
		refreshTab();
	}
	
	/** constructs module buttons font chooser */
	private void constructFontChooser(Group buttonsStyleGroup) {
		UIFactory.newLabel(buttonsStyleGroup, UIFactory.labelName(getLocalizer(), "buttonsFont"));
		buttonsFontField = new FontField(buttonsStyleGroup);
		buttonsFontField.setLayoutData(new GridData(SWT.NONE, SWT.NONE, false, false, 3, 1));
		buttonsFontField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent me) {
				doSetFont();
			}
		});
	}
	
	/** constructs the group that contains module buttons editing controls */
	private void constructButtonsEditGroup(Composite configurationCenterComposite) {
		Group buttonsEditGroup = UIFactory.newGroup(configurationCenterComposite, UIFactory.groupName(getLocalizer(), "buttonsEdit"));
		buttonsEditGroup.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_CENTER));
		buttonsEditGroup.setLayout(UIFactory.newGridLayout(1));
		constructModifyButtonsButton(buttonsEditGroup);
		constructButtonsEditorPopup();
	}
	
	/** constructs the button that toggles buttons editing mode */
	private void constructModifyButtonsButton(Group buttonsEditGroup) {
		modifyBarButtonsButton = UIFactory.newCheckBoxButton(buttonsEditGroup, UIFactory.buttonName(getLocalizer(), "modifyButtons"),  new SelectionAdapter() {
			public void widgetSelected(SelectionEvent se) {
				// SWT has already toggled the checkbox when this handler runs. Its new state
				// drives the popup and the bar.
				setModifyButtons(getModifyButtons());
			}
		});
		modifyBarButtonsButton.setSelection(false);
	}
	
	/** constructs the popup that contains buttons editing options */
	private void constructButtonsEditorPopup() {
		buttonsEditorPopup = new Shell(Hector.hectorDisplay, SWT.TITLE | SWT.CLOSE);
		buttonsEditorPopup.setLayout(UIFactory.newGridLayout(1));
		buttonsEditorPopup.addShellListener(new ShellAdapter() {
			public void shellClosed(ShellEvent se) {
				// The close is vetoed, so the popup shell is kept for reuse. Closing only leaves
				// edit mode, which also unchecks the checkbox.
				se.doit = false;
				setModifyButtons(false);
			}
		});
		constructActionComposite(buttonsEditorPopup);
		constructNameComposite(buttonsEditorPopup);
		constructButtonsComposites(buttonsEditorPopup);
	}
	
	/** constructs the action field window */
	private void constructActionComposite(Composite parentComposite) {
		buttonActionComposite = new HidableComposite(parentComposite);
		buttonActionComposite.setLayoutData(UIFactory.newCenteredGridData(1));
		buttonActionComposite.setLayout(UIFactory.newGridLayout(1));

		Label actionLabel = UIFactory.newLabel(buttonActionComposite, UIFactory.labelName(getLocalizer(), "buttonAction"));
		actionLabel.setLayoutData(UIFactory.newCenteredGridData(1));
		buttonActionCombo = UIFactory.newTextCombo(buttonActionComposite, null, new String[0]);
		buttonActionCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent se) {
				changeAction();
			}
		});
	}
	
	/** called when button action has been modified */
	void changeAction() {
		if (currentButton != null) {
		    try {
		        storeButtonAction();
		        redrawButtonsBar();
		    } catch (Exception e) {
		        // If the action is rejected, the combo goes back to the action the button still has,
		        // shown as loadButtonAttributes shows it.
		        loadButtonAttributes();
		        WindowsManager.displayErrorBox(getLocalizer(), e);
		    }
		}
	}
	
	/** constructs the button name field window */
	private void constructNameComposite(Composite parentComposite) {
		buttonNameComposite = new HidableComposite(parentComposite);
		buttonNameComposite.setLayoutData(UIFactory.newCenteredGridData(1));
		buttonNameComposite.setLayout(UIFactory.newGridLayout(1));
		
		Label nameLabel = UIFactory.newLabel(buttonNameComposite, UIFactory.labelName(getLocalizer(), "buttonName"));
		nameLabel.setLayoutData(UIFactory.newCenteredGridData(1));
		buttonNameField = UIFactory.newText(buttonNameComposite, null, 150);
		buttonNameField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent me) {
				changeName();
			}
		});
	}
	
	/** called when button name has been modified */
	void changeName() {
		// This also runs when the field is filled through setText, because SWT fires a modify
		// event. That only happens while a button is current.
		currentButton.setName(buttonNameField.getText());
		redrawButtonsBar();
	}
	
	/** redraws the module UI */
	private void redrawButtonsBar() {
		getButtonsBar().redrawModule();
	}

	/** resets the actions combo with the localized actions in sorted order */
	private void resetButtonActionCombo() {
		buttonActionCombo.removeAll();
		// Insertion sort by localized label. Each key is placed at the end and swapped down past
		// larger ones. For keys "b", "a", "c" the steps are [b], then [a, b], then [a, b, c].
		String[] actionsList = new String[localizedActions.size()];
		String currentAction;
		int i, last = 0;
		Enumeration<String> actions = localizedActions.keys();
		while (actions.hasMoreElements()) {
			currentAction = actions.nextElement();
			actionsList[last] = currentAction;
			for (i = last; (i > 0) && (currentAction.compareTo(actionsList[i-1]) < 0); i--) {
				actionsList[i] = actionsList[i-1];
				actionsList[i-1] = currentAction;
			}
			last++;
		}
		buttonActionCombo.setItems(actionsList);
	}
	
	/** called when button has been selected for deletion */
	void doRemoveButton() {
		// Keep the reference before deselecting. setEditedButton(null) stores the button's pending
		// edits and clears currentButton, and only then is the button removed. A pending action
		// that is refused keeps the button current, and on the bar.
		BarButton buttonToRemove = currentButton;
		setEditedButton(null);		
		if (currentButton == null) {
			reloadActions();
			getButtonsBar().removeButton(buttonToRemove);
		}
	}
	
	/** constructs the windows that toggle buttons creation and deletion in buttons bar */
	private void constructButtonsComposites(Composite parentComposite) {
		// create button window
		buttonCreationComposite = new HidableComposite(parentComposite);
		buttonCreationComposite.setLayoutData(UIFactory.newCenteredGridData(1));
		buttonCreationComposite.setLayout(UIFactory.newGridLayout(1));
		Button createButton = UIFactory.newPushButton(buttonCreationComposite, UIFactory.buttonName(getLocalizer(), "createButton"), new SelectionAdapter() {
			public void widgetSelected(SelectionEvent se) {
				addButton();
			}
		});
		createButton.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_CENTER));
		// modify button window
		buttonModifyComposite = new HidableComposite(parentComposite);
		buttonModifyComposite.setLayoutData(UIFactory.newCenteredGridData(1));
		buttonModifyComposite.setLayout(UIFactory.newGridLayout(1));
		Button deselectButton = UIFactory.newPushButton(buttonModifyComposite, UIFactory.buttonName(getLocalizer(), "deselectButton"), new SelectionAdapter() {
			public void widgetSelected(SelectionEvent se) {
				setEditedButton(null);
				reloadActions();
			}
		});
		deselectButton.setLayoutData(UIFactory.newCenteredGridData(1));
		Button removeButton = UIFactory.newPushButton(buttonModifyComposite, UIFactory.buttonName(getLocalizer(), "removeButton"), new SelectionAdapter() {
			public void widgetSelected(SelectionEvent se) {
				doRemoveButton();
			}
		});
		removeButton.setLayoutData(UIFactory.newCenteredGridData(1));
	}
		
	/** called when button orientation must be changed */
	void changeOrientation() {
	    getButtonsBar().setOrientation(horizontalOrientationButton.getSelection());
	    redrawButtonsBar();
	}
	
	/** refreshes UI according to edit state */
	private void refreshButtonEditAttributes() {
	    boolean keyEditing = getModifyButtons();
	    // All composites are hidden first, then shown by state. When not editing, nothing is
	    // shown. With no current button, the action combo and the create composite are shown. With
	    // a current button, the action combo, the name field and the modify composite are shown.
	    buttonNameComposite.setVisible(false);
	    buttonActionComposite.setVisible(false);
	    buttonCreationComposite.setVisible(false);
	    buttonModifyComposite.setVisible(false);
	    // The module's editing flag follows the checkbox.
	    getButtonsBar().setButtonsEditing(keyEditing);
	    if (keyEditing) {
	        buttonActionComposite.setVisible(true);
	        buttonActionCombo.deselectAll();
	        if (currentButton == null)
	            buttonCreationComposite.setVisible(true);
	        else {
	            buttonNameComposite.setVisible(true);
	            buttonNameField.setText(currentButton.getName());
	            buttonModifyComposite.setVisible(true);
	            loadButtonAttributes();
	        }
	    }	    
		buttonsEditorPopup.setVisible(keyEditing);
	    // Pack so that the popup resizes to the composites now visible.
	    buttonsEditorPopup.pack();
	    refreshTab();
	}
	
	/** reloads the available actions and refills the actions combo */
	void reloadActions() {
		actions = EventsManager.getPublicActions();
		localizedActions.clear();
		Enumeration<String> actionsEnumerator = actions.keys();
		while(actionsEnumerator.hasMoreElements()) {
			String action = actionsEnumerator.nextElement();
			// Inverted map from localized label to action id. If two actions share a label, only
			// the last one enumerated is kept.
			localizedActions.put(actions.get(action), action);
		}
		resetButtonActionCombo();
	}
	
	/** sets whether buttons bar must be in modification mode or not */
	void setModifyButtons(boolean modifyButtons) {
	    // Leaving edit mode first deselects the current button, which stores its pending name and
	    // action.
	    if (!modifyButtons)
	        // disable modifications and hide popups 
	        setEditedButton(null);
	    if (modifyButtons) {
	        // reloads actions and puts the popup window in front of the Workspace
	        reloadActions();
	        WindowsManager.setFrontMost("workspace");
	        // moveAbove(null) puts the popup at the top of the z-order, above the workspace that
	        // was just brought to front.
	        buttonsEditorPopup.moveAbove(null);
	    }
    	modifyBarButtonsButton.setSelection(modifyButtons);
	    refreshButtonEditAttributes();
	}
		
	/** returns true if buttons may be modified, false otherwise */
	boolean getModifyButtons() {
	    return modifyBarButtonsButton.getSelection();
	}

	/** returns buttons bar on which configuration panel is performed */
	ButtonsBar getButtonsBar() {
		return (ButtonsBar) getConfiguredObject();
	}
	
	/** stores whatever changes were made in current button's attributes */
	private void storeButtonAttributes() throws DuplicateButtonException, EmptyButtonException {
	    try {
	        storeButtonAction();
	        storeButtonName();
	    } catch (DuplicateButtonException dbne) {
	        WindowsManager.displayErrorBox(getLocalizer(), dbne);
	        // The error is shown here and then rethrown, so that setEditedButton abandons the
	        // switch.
	        throw dbne;
	    } catch (EmptyButtonException ebne) {
	    	WindowsManager.displayErrorBox(getLocalizer(), ebne);
	    	throw ebne;
	    }
	}
	
	/** stores button action */
	private void storeButtonAction() throws DuplicateButtonException, EmptyButtonException {
	    String newAction = getAction();
	    if (!newAction.equals(currentButton.getAction())) {
	        // An unchanged action skips both checks, so saving the same action again never reports
	        // a duplicate. The duplicate check runs before the empty check.
	        if (getButtonsBar().hasButton(newAction))
	            throw new DuplicateButtonException(newAction);
	        else if (newAction.length() == 0)
	        	throw new EmptyButtonException("");
	        else
	            currentButton.setAction(newAction);
	    }
	}
	
	/** returns button action from UI combo item */
	private String getAction() {
		// A known label maps to its action id. Text containing "(" is taken as the parenthesized
		// form written by loadButtonAttributes, and its first and last characters are stripped, so
		// "(myAction)" gives "myAction". Anything else gives "", which storeButtonAction rejects.
		String comboText = buttonActionCombo.getText();
		if (localizedActions.containsKey(comboText))
			return localizedActions.get(comboText);
		else if (comboText.contains("("))
			return comboText.substring(1, comboText.length() - 1);
		else
			return "";
	}
	
	/** stores button current name */
	private void storeButtonName() {
	    String newName = buttonNameField.getText();
	    if (!newName.equals(currentButton.getName()))
	        currentButton.setName(newName);
	}
	
	/** sets action combo and name field to button edited one */
	private void loadButtonAttributes() {
	    String buttonAction = currentButton.getAction();
	    if (actions.containsKey(buttonAction)) {

	        // A known action is shown by its localized label. Other actions are shown in
	        // parentheses, so that getAction can recover the id.
	        buttonActionCombo.setText(actions.get(buttonAction));
		} else {
		    buttonActionCombo.setText("(" + (buttonAction.length() == 0 ? UIFactory.statusText(getLocalizer(), "noAction") : buttonAction) + ")");
		}
	    buttonNameField.setText(currentButton.getName());
	}
	
	/** creates a button with current action in combo field and makes it current button */
	void addButton() {
	    try {
	        // currentButton is captured after the add. Edit state is then cleared and the bar
	        // redrawn before that button is made current again.
	        getButtonsBar().addButton(getAction());
	        BarButton newButton = currentButton;
	        setEditedButton(null);
	        redrawButtonsBar();
	        setEditedButton(newButton);
	    } catch (Exception e) {
	        WindowsManager.displayErrorBox(getLocalizer(), e);
	    }
	}
	
	/** makes a button current and unmakes any other selected button */
	public void setEditedButton(BarButton newButton) {
	    // Passing the button that is already current skips storing and redrawing. Only the popup
	    // raise below runs.
	    if (currentButton != newButton) {
	        try {
	            BarButton.selectedButton = newButton;
	            if (currentButton != null) {
                    // The previous button's pending edits are stored before switching. A duplicate
                    // or empty action aborts the switch and is only logged here, since the error
                    // box was already shown.
                    storeButtonAttributes();
                    currentButton.setDownState(false);
	            }
	            if (newButton != null)
                	newButton.setDownState(newButton != currentButton);
                currentButton = (newButton == currentButton ? null : newButton); 
 				refreshButtonEditAttributes();
 				redrawButtonsBar();
	       } catch (DuplicateButtonException dbne) {
	            BarButton.selectedButton = currentButton;
	            Utils.logError(logger, dbne);
	        } catch (EmptyButtonException ebne) {
	            BarButton.selectedButton = currentButton;
	        	Utils.logError(logger, ebne);
	 
	        }
	    }
   	   	// The popup is raised and the tab shown whenever a button is given, even one that is
   	   	// already current.
   	   	if (newButton != null) {
			buttonsEditorPopup.moveAbove(null);
			showTab();
	   	}
	}
}
