/*
 * Lets the user enter a license code and an activation code, checks both live as they are typed,
 * and shows a read-only control code. Editing either field triggers a check: changing the license
 * code rechecks the license and then the activation, because the activation check depends on all
 * three codes. The activation result drives a check icon, the Activate button and the status text.
 * The combined Demo/Cancel/Quit button and its label both branch the same way on whether a profile
 * is already launched and whether demo time is left. The images and font are loaded in the
 * constructor and disposed in finish.
 */
package ch.fst.hector.ui.license;

import ch.fst.hector.Hector;
import ch.fst.hector.config.exceptions.ConfigStoringException;
import ch.fst.hector.localization.Localizer;
import ch.fst.hector.platforms.PlatFormsManager;
import ch.fst.hector.profile.ProfilesManager;
import ch.fst.hector.ui.UIFactory;
import ch.fst.hector.ui.window.Window;
import ch.fst.hector.ui.window.WindowsManager;
import ch.fst.hector.ui.window.exceptions.WindowStoringException;
import ch.fst.license.LicensesManager;
import ch.fst.license.PublicLicensesManager;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * LicenseWindow.
 */

public class LicenseWindow extends Window {
	protected static Logger logger = Logger.getLogger(LicenseWindow.class);

	public static String NAME = "license";

	/**
	 * Status images.
	 */

	private Image okImage;
	private Image badImage;

	/**
	 * License code font.
	 */
	private Font licenseFont;

	/**
	 * Widgets.
	 */
	private Text licenseCodeTxt;
	/**
	 * Holds the control code from PublicLicensesManager, created read-only so the user can copy it
	 * but not change it.
	 */
	private Text controlCodeTxt;
	private Text activationCodeTxt;
	private Label licenseCtrlLabel;
	private Label activationCtrlLabel;
	private Label licenseStatusLabel;
	/**
	 * A single button whose label and action switch between cancel, demo and quit.
	 */
	private Button demoCancelQuitButton;
	private Button activateButton;

	/**
	 * Constructor.
	 */
	public LicenseWindow(Display display, Localizer localizer) {
		super(display, localizer, NAME);
		// Loaded before construction, because newCodeText and newCheckLabel use the font and the
		// bad image.
		loadImagesAndFont();
	}

	private void loadImagesAndFont() {
		badImage = Hector.getImage("bad.png");
		okImage = Hector.getImage("ok.png");
		// A 12-point font from the current platform's license font name; this window creates it,
		// so finish must dispose it.
		licenseFont =
			new Font(
				Hector.hectorDisplay,
				PlatFormsManager.getCurrentPlatForm().getLicenseFontName(),
				12,
				SWT.NONE);

	}

	private void unloadImagesAndFont() {
		badImage.dispose();
		okImage.dispose();
		licenseFont.dispose();
	}

	protected void finish() {
		// Releases the images and the font before the base class finishes the window.
		unloadImagesAndFont();
		super.finish();
	}

	/**
	 * Activate the window.
	 */
	public void activateWindow() {
		setMinimumSize(300, 100);
		// Refreshes the button label on each activation, since launching a profile or using up
		// demo time can change it between showings.
		updateDemoCancelQuitButton();

		refresh();

		setWidth(400);
		center();
	}

	public void constructSpecificMenu() {
	}

	/**
	 * Update an image label.
	 */
	private void updateCheckLabel(Label checkLabel, boolean ok) {
		checkLabel.setImage(ok ? okImage : badImage);
	}

	/**
	 * Return a new check label widget.
	 */
	private Label newCheckLabel() {
		// Every check label starts with the bad image until a check marks it ok.
		Label newLabel = UIFactory.newImageLabel(windowShell, badImage);
		return newLabel;
	}

	/**
	 * Return a code text widget.
	 */
	private Text newCodeText(
		String labelName,
		int colSpan,
		boolean editable,
		ModifyListener ml) {

		Text newText =
			UIFactory.newText(
				windowShell,
				UIFactory.labelName(getLocalizer(), "license/" + labelName),
				20);

		newText.setLayoutData(
			UIFactory.newSpannedFilledGridData(
				1,
				colSpan,
				GridData.FILL_HORIZONTAL));
		// Every code field uses the license font.
		newText.setFont(licenseFont);
		newText.setEditable(editable);

		// The control code field passes null here because it is never edited and needs no check.
		if (ml != null) {
			newText.addModifyListener(ml);
		}

		return newText;
	}

	/**
	 * Create the licence status display.
	 */
	private void constructLicenseStatus() {
		// Spans all four columns, above the code fields.
		licenseStatusLabel = UIFactory.newStatusLabel(windowShell, 1.25f);
		licenseStatusLabel.setLayoutData(
			UIFactory.newSpannedFilledGridData(
				1,
				4,
				GridData.FILL_HORIZONTAL));
	}

	/**
	 * Check the license code.
	 */
	protected void checkLicenseCode() {
		// Checks only the license code's own validity; the activation check below needs all three
		// codes.
		boolean licenseOK =
			LicensesManager.checkLicenseCode(licenseCodeTxt.getText());

		updateCheckLabel(licenseCtrlLabel, licenseOK);
		checkActivationCode();
	}

	/**
	 * Create the license controls widgets.
	 */
	private void constructLicenseControls() {
		licenseCodeTxt = newCodeText("license", 2, true, new ModifyListener() {
			public void modifyText(ModifyEvent me) {
				checkLicenseCode();
			}
		});
		licenseCtrlLabel = newCheckLabel();
	}

	/**
	 * Create the control controls widget.
	 */
	private void constructControlControls() {
		controlCodeTxt = newCodeText("control", 3, false, null);
	}

	/**
	 * Update activation commands.
	 */
	private void updateActivationStatus(boolean activated) {
		updateCheckLabel(activationCtrlLabel, activated);
		// Activation is allowed only when the three codes verify together.
		activateButton.setEnabled(activated);
		// Status key chosen as "activated" when the codes verify, otherwise "demo" while demo time
		// is left, otherwise "waiting".
		licenseStatusLabel.setText(
			UIFactory.statusText(
				getLocalizer(),
				"license/"
					+ (activated
						? "activated"
						: Hector.canDemo() ? "demo" : "waiting")));
	}

	/**
	 * Check the activation code.
	 */
	protected void checkActivationCode() {
		boolean activated =
			LicensesManager.checkActivationCode(
				licenseCodeTxt.getText(),
				controlCodeTxt.getText(),
				activationCodeTxt.getText());

		updateActivationStatus(activated);
	}

	/**
	 * Create the activation controls.
	 */
	private void constructActivationControls() {
		activationCodeTxt =
			newCodeText("activation", 2, true, new ModifyListener() {
			public void modifyText(ModifyEvent me) {
				checkActivationCode();
			}
		});
		activationCtrlLabel = newCheckLabel();
	}

	/**
	 * Cancel, Demo or Quit.
	 */
	protected void doDemoCancelQuit() {
		// Three cases: with a profile already running the window just closes; otherwise, if demo
		// time is left, the window closes and the demo starts; with neither, the application
		// quits.
		if (ProfilesManager.profileLaunched()) {
			WindowsManager.hideWindow(getInternalName(), false, false);
		} else if (Hector.canDemo()) {
			WindowsManager.hideWindow(getInternalName(), true, false);
			Hector.demo();
		} else {
			Hector.quit();
		}
	}

	/**
	 * Launch profile process (only if not allready done).
	 */
	protected void doActivation() {
		WindowsManager.hideWindow(getInternalName(), true, false);

		// Profile loading is started only on the first activation, so reactivating while a profile
		// runs just closes the window.
		if (!ProfilesManager.profileLaunched()) {
			ProfilesManager.init();
		}
	}

	/**
	 * Update the button labels.
	 */
	private void updateDemoCancelQuitButton() {
		// Must keep the same branch order as doDemoCancelQuit so the label always names the action
		// a click performs.
		demoCancelQuitButton.setText(
			UIFactory.buttonName(
				getLocalizer(),
				"license/"
					+ (ProfilesManager.profileLaunched()
						? "cancel"
						: Hector.canDemo() ? "demo" : "quit")));
	}

	/**
	 * Create the control buttons.
	 */
	private void constructButtons() {
		// The placeholders on either side centre the two buttons across the four-column grid.
		UIFactory.newPlaceholder(windowShell);

		demoCancelQuitButton =
			UIFactory.newDefaultButton(
				windowShell,
				"",
				new SelectionAdapter() {
			public void widgetSelected(SelectionEvent se) {
				doDemoCancelQuit();
			}
		});

		updateDemoCancelQuitButton();

		activateButton =
			UIFactory.newDefaultButton(
				windowShell,
				UIFactory.buttonName(getLocalizer(), "license/activate"),
				new SelectionAdapter() {
			public void widgetSelected(SelectionEvent se) {
				doActivation();
			}
		});

		// Disabled until a successful activation check enables it.
		activateButton.setEnabled(false);

		UIFactory.newPlaceholder(windowShell);
	}

	public void constructWindow() {
		// Four-column grid; the status label, code rows and buttons are laid into it in this
		// construction order.
		windowShell.setLayout(UIFactory.newGridLayout(4));

		constructLicenseStatus();
		constructLicenseControls();
		constructControlControls();
		constructActivationControls();
		constructButtons();
	}

	public void desactivateWindow() {
	}

	public void loadWindowDatas() {
		// SWT fires a Modify event on setText, so this line already runs checkLicenseCode and
		// checkActivationCode while the other fields still hold their earlier text.
		licenseCodeTxt.setText(Hector.mainConfig.getLicenseCode());
		controlCodeTxt.setText(PublicLicensesManager.controlCode());
		// Setting the activation code last triggers a final activation check with all three loaded
		// values.
		activationCodeTxt.setText(Hector.mainConfig.getActivationCode());

		windowShell.layout();
	}

	public void storeWindowDatas() throws WindowStoringException {
		// Whatever the fields hold is copied into the main configuration, even if the codes did
		// not verify, and then stored.
		Hector.mainConfig.setLicenseCode(licenseCodeTxt.getText());
		Hector.mainConfig.setActivationCode(activationCodeTxt.getText());

		try {
			Hector.mainConfig.store();
		} catch (ConfigStoringException cse) {
			throw new WindowStoringException(cse);
		}
	}

	/**
	 * Return storage.
	 */

	public boolean needStorage() {
		return false;
	}

	public int getStyle() {
		// APPLICATION_MODAL blocks the rest of the application until this window is closed.
		return SWT.BORDER | SWT.TITLE | SWT.APPLICATION_MODAL;
	}

	/**
	 * @see ch.fst.hector.ui.window.Window#windowWasJustShown()
	 */
	public void windowWasJustShown() {
	}

	/**
	 * @see ch.fst.hector.ui.window.Window#windowWasJustHidden()
	 */
	public void windowWasJustHidden() {
	}
}
