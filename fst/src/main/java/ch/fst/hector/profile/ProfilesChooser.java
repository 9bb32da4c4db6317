package ch.fst.hector.profile;

import ch.fst.hector.Hector;
import ch.fst.hector.Utils;
import ch.fst.hector.config.MainConfig;
import ch.fst.hector.config.exceptions.ConfigLoadingException;
import ch.fst.hector.config.exceptions.ConfigStoringException;
import ch.fst.hector.localization.Localizer;
import ch.fst.hector.profile.exception.DuplicateProfileException;
import ch.fst.hector.profile.exception.ProfileRemovalException;
import ch.fst.hector.profile.exception.UnknownProfileException;
import ch.fst.hector.profile.exception.UnreachableProfileException;
import ch.fst.hector.ui.UIFactory;
import ch.fst.hector.ui.window.Window;
import ch.fst.hector.ui.window.WindowsManager;
import ch.fst.hector.ui.window.exceptions.WindowLoadingException;
import ch.fst.hector.ui.window.exceptions.WindowStoringException;

import java.io.File;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.List;

/**
 * The window used to select which profile to use as current profile.
 * <br>
 * It could also delete and create profiles. A profile should be defined by a
 * directory where xml config files are stored and where the default modules directory should be.
 * 
 */
public class ProfilesChooser extends Window {

	static Logger logger = Logger.getLogger(ProfilesChooser.class);

	/**
	 * Internal name to be used for accessing the window.
	 */
	public static String NAME = "profiles";

	/**
	 * The mainConfig the profiles according to.
	 */
	private MainConfig mainConfig;

	/**
	 * The list of all profiles as defined by the porfile. Accessible for resetting the values at changing time.
	 */
	private List profilesList;

	/**
	 * Checkbox to be able to "hide" the profile management when not needed.
	 */
	private Button hideOnStartup;

	/**
	 * The button which will choose current profile, and more exactly use given profile as workspace.
	 */
	private Button chooseButton;

	/**
	 * The button which will remove current profile registration (nothing else).<br>
	 * Will be set to disabled state when none profile is selected.
	 */
	private Button removeButton;

	/**
	 * The chooser keeps this MainConfig and edits it directly. Changes reach disk only through
	 * storeWindowDatas.
	 */
	public ProfilesChooser(Display display, Localizer localizer, MainConfig mainConfig) {
		super(display, localizer, NAME);
		this.mainConfig = mainConfig;
	}

	public void constructWindow() {
		// A three-column grid
		windowShell.setLayout(UIFactory.newGridLayout(3));

		constructProfilesList();
		constructButtons();
	}

	/**
	 * No specific menu for profiles chooser.
	 */
	public void constructSpecificMenu() {
	}

	/**
	 * Changes still in memory are discarded: the config is reloaded from disk first, then the
	 * list, selection and checkbox are rebuilt from it.
	 */
	public void loadWindowDatas() throws WindowLoadingException {
		// Reload main config
		try {
			mainConfig.reload();
		} catch (ConfigLoadingException cle) {
			throw new WindowLoadingException(getInternalName(), cle);
		}
		// Refresh the UI from the reloaded config
		resetWindowUI();
	}

	public void storeWindowDatas() throws WindowStoringException {
		// Store main config
		try {
			mainConfig.store();
		} catch (ConfigStoringException cse) {
			throw new WindowStoringException(cse);
		}
	}

	/**
	 * True while mainConfig holds changes that have not been stored.
	 */
	public boolean needStorage() {
		return !mainConfig.isStored();
	}

	/**
	 * Minimum and initial size are both 320x240, so the window opens at its smallest size and
	 * centred.
	 */
	public void activateWindow() {
		setMinimumSize(new Point(320, 240));
		setSize(new Point(320, 240));

		center();
	}

	public void desactivateWindow() {
		// Nothing to do
	}

	public int getStyle() {
		return SWT.MODELESS | SWT.CLOSE | SWT.TITLE | SWT.BORDER;
	}

	public void windowWasJustShown() {
		// Nothing to do
	}

	public void windowWasJustHidden() {
		// Nothing to do
	}

	/**
	 * Construct profiles list.
	 */
	private void constructProfilesList() {
		// Neither SWT.MULTI nor SWT.SINGLE is given, so SWT makes this a single-selection list.
		// That is why one selection index is enough everywhere below.
		profilesList = new List(windowShell, SWT.V_SCROLL);
		// The list spans two columns and two rows, which leaves the third column for the Add and
		// Remove buttons.
		profilesList.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 2, 2));

		// Selecting a row makes that profile current in mainConfig at once, even before it is
		// launched. This is enough to make needStorage() true.
		profilesList.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent selectionEvent) {
				setChoosedProfile();
				updateButtonsStates();
			}
		});
		// Double-click launches the selected profile, the same as pressing the choose button.
		profilesList.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent mouseEvent) {
				chooseProfile();
			}
		});
	}

	private void constructButtons() {
		constructProfilesManagementButtons();
		constructWindowButtons();

		// Called only after both button builders have run, because it uses removeButton and
		// chooseButton and would fail on nulls.
		updateButtonsStates();
	}

	/**
	 * Create Add and Remove buttons to be able to manage profiles.
	 */
	private void constructProfilesManagementButtons() {
		Button addButton = UIFactory.newPushButton(windowShell, UIFactory.buttonName(getLocalizer(), "profiles/add"), new SelectionAdapter() {
			public void widgetSelected(SelectionEvent selectionEvent) {
				addAProfile();
			}
		});
		addButton.setLayoutData(UIFactory.newAlignedGridData(SWT.CENTER, SWT.NONE, false, false));

		removeButton = UIFactory.newPushButton(windowShell, UIFactory.buttonName(getLocalizer(), "profiles/remove"), new SelectionAdapter() {
			public void widgetSelected(SelectionEvent selectionEvent) {
				removeProfile();
			}
		});
		// Remove grabs the spare vertical space and aligns to the top, so it sits just under Add
		// beside the list.
		removeButton.setLayoutData(UIFactory.newAlignedGridData(SWT.CENTER, SWT.TOP, false, true));
	}

	private void constructWindowButtons() {
		hideOnStartup = UIFactory.newCheckBoxButton(windowShell, UIFactory.buttonName(getLocalizer(), "profiles/hideOnStartup"), new SelectionAdapter() {
			public void widgetSelected(SelectionEvent selectionEvent) {
				setHideState();
			}
		});
		hideOnStartup.setLayoutData(UIFactory.newSpannedGridData(1, 3));

		UIFactory.newPushButton(windowShell, UIFactory.buttonName(getLocalizer(), "profiles/quit"), new SelectionAdapter() {
			public void widgetSelected(SelectionEvent selectionEvent) {
				// The chooser is hidden before the application quits.
				WindowsManager.hideWindow(getInternalName(), true, false);
				Hector.quit();
			}
		});

		Button cancelButton = UIFactory.newPushButton(windowShell, UIFactory.buttonName(getLocalizer(), "profiles/cancel"), new SelectionAdapter() {
			public void widgetSelected(SelectionEvent selectionEvent) {
				WindowsManager.hideWindow(getInternalName(), false, false);
			}
		});
		cancelButton.setLayoutData(UIFactory.newAlignedGridData(SWT.END, SWT.NONE, true, false));

		chooseButton = UIFactory.newDefaultButton(windowShell, UIFactory.buttonName(getLocalizer(), "profiles/choose"), new SelectionAdapter() {
			public void widgetSelected(SelectionEvent selectionEvent) {
				chooseProfile();
			}
		});
		chooseButton.setLayoutData(UIFactory.newAlignedGridData(SWT.CENTER, SWT.NONE, false, false));
	}

	/**
	 * Add a new profile by asking to choose which one to add.
	 */
	protected void addAProfile() {
		// A null result means no directory was chosen, and nothing changes.
		String selectedDirectory = WindowsManager.chooseDirectory(this, "Choose a profile directory.");
		if (selectedDirectory != null) {
			// Profile name by default is the name of the directory
			String profileID = new File(selectedDirectory).getName();
			try {
				mainConfig.addProfile(profileID, selectedDirectory);
				resetWindowUI();
			} catch (DuplicateProfileException dpe) {
				WindowsManager.displayErrorBox(getLocalizer(), dpe);
			}
		}
	}

	/**
	 * Remove a profile.
	 */
	protected void removeProfile() {
		try {
			// Remove is disabled unless a row is selected, so the ID here normally comes from the
			// current selection. Only the registration is removed; the directory stays.
			mainConfig.removeProfile(getChoosedProfile());
			resetWindowUI();
		} catch (ProfileRemovalException pre) {
			WindowsManager.displayErrorBox(getLocalizer(), pre);
		}
	}

	/**
	 * When profiles list has changed, several functions should be called. This is more convenient to centralise all functions in one.
	 */
	protected void resetWindowUI() {
		// Set list of profiles to the lists
		profilesList.setItems(mainConfig.getProfilesList());
		// Set the current profile as current profile
		profilesList.setSelection(mainConfig.getCurrentProfileIndex());

		// Hide profile state
		hideOnStartup.setSelection(mainConfig.getHideProfilesOnStartup());

		// Good enabled state when none element is selected
		updateButtonsStates();

		// Force focus on profiles list
		profilesList.forceFocus();
	}

	/**
	 * Set hide state of profiles (shown or not at hector start).
	 */
	protected void setHideState() {
		// Updates mainConfig only; it is persisted when the window data is stored.
		mainConfig.setHideProfilesOnStartup(hideOnStartup.getSelection());
	}

	/**
	 * Get the choosed profile.
	 * 
	 * @return the current selected profile, or null if none selected.
	 */
	protected String getChoosedProfile() {
		int profileIndex = profilesList.getSelectionIndex();
		// SWT returns -1 when nothing is selected.
		if (profileIndex > -1) {
			return profilesList.getItems()[profileIndex];
		} else {
			return null;
		}
	}

	/**
	 * Choose a profile: this is to be done when needing to log with a given profile.
	 */
	protected void chooseProfile() {
		String choosedProfile = getChoosedProfile();
		// With no selection, for example a double-click on empty space, nothing happens.
		if (choosedProfile != null) {
			try {
				ProfilesManager.launchProfile(choosedProfile);
			} catch (UnknownProfileException upe) {
				// An unknown profile is only logged. An unreachable directory is shown to the
				// user.
				Utils.logError(logger, "Error while choosing profile.", upe);
			} catch (UnreachableProfileException upe) {
				WindowsManager.displayErrorBox(getLocalizer(), upe);
			}
		}
	}

	protected void updateButtonsStates() {
		// Remove and choose are enabled only while a row is selected.
		boolean enabled = profilesList.getSelectionIndex() > -1;
		removeButton.setEnabled(enabled);
		chooseButton.setEnabled(enabled);
	}

	/**
	 * Set the choosed profile to current profile in {@link MainConfig}.
	 */
	protected void setChoosedProfile() {
		try {
			mainConfig.setCurrentProfile(getChoosedProfile());
		} catch (UnknownProfileException upe) {
			WindowsManager.displayErrorBox(getLocalizer(), upe);
		}
	}

}
