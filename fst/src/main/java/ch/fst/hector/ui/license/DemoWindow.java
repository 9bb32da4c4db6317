/*
 * Shows a modal demo prompt with the Hector logo, the remaining demo time and three buttons: quit,
 * start the demo, or go to activation. When the window is activated and a demo is still allowed, a
 * countdown starts. updateTimer re-schedules itself once a second on the display and starts the
 * demo automatically when it reaches zero. Choosing demo or activation sets timer to -1, which
 * stops any pending tick from scheduling another. loadWindowDatas fills the progress bar, the
 * status text and the button label, all taken from Hector's demo counters.
 */
package ch.fst.hector.ui.license;

import ch.fst.hector.Hector;
import ch.fst.hector.config.exceptions.ConfigStoringException;
import ch.fst.hector.localization.Localizer;
import ch.fst.hector.ui.UIFactory;
import ch.fst.hector.ui.window.Window;
import ch.fst.hector.ui.window.WindowsManager;
import ch.fst.hector.ui.window.exceptions.WindowStoringException;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;

/**
 * DemoWindow.
 */

public class DemoWindow extends Window {
	/**
	 * timer is -1 after the user has chosen, and otherwise counts down from TIMEOUT while a demo
	 * is allowed.
	 */
	protected static Logger logger = Logger.getLogger(DemoWindow.class);

	/**
	 * Name (from resources).
	 */

	public static String NAME = "demo";

	/**
	 * Automatic demo timeout.
	 */

	public static int TIMEOUT = 20;

	/**
	 * Demo button.
	 */

	private Button demoButton;

	/**
	 * Demo status.
	 */

	private ProgressBar demoProgress;

	/**
	 * Demo status.
	 */

	private Label statusLabel;

	/**
	 * Demo timer.
	 */

	private int timer = 0;

	/**
	 * Demo window constructor.
	 */

	public DemoWindow(Display display, Localizer localizer) {
		super(display, localizer, NAME);
	}

	public void constructSpecificMenu() {
	}

	/**
	 * Construct the Hector logo.
	 */

	private void constructLogo() {

		// Construct logo

		Label hectorLogo = UIFactory.newImageLabel(windowShell, Hector.HECTOR_LOGO);
		// Spans all three grid columns, like the version label below.
		hectorLogo.setLayoutData(UIFactory.newCenteredGridData(3));
		
		// Version string.

		Label versionLabel =
			UIFactory.newLabel(
				windowShell,
				"version " + Hector.getVersion());
		versionLabel.setLayoutData(UIFactory.newCenteredGridData(3));
	}

	/**
	 * Quit.
	 */

	protected void doQuit() {
		Hector.quit();
	}

	/**
	 * Demo.
	 */

	protected void doDemo() {
		// Does nothing when no demo time is left, so neither the button nor the countdown can
		// start an exhausted demo.
		if (Hector.canDemo()) {

			// Remove timer.

			timer = -1;

			// Hidden before Hector.demo runs, so the modal prompt no longer blocks the
			// application.
			WindowsManager.hideWindow(getInternalName(), true, false);

			// Demo!

			Hector.demo();
		}
	}

	/**
	 * Jump to activation window.
	 */

	protected void doActivation() {

		// Remove timer.

		timer = -1;

		// Hidden before the license window is shown, so two modal windows are never open at once.
		WindowsManager.hideWindow(getInternalName(), true, false);

		// Go for activation.

		WindowsManager.showWindow(LicenseWindow.NAME, false);
	}

	/**
	 * Update demo status.
	 */

	private void updateStatus() {
		// The progress bar runs from 0 to DEMO_UNITS, so it shows units left rather than units
		// used.
		int remainingUnits = Hector.remainingDemoUnits();

		demoProgress.setSelection(remainingUnits);

		// Hours left are truncated to one decimal: with, say, 4 units per hour and 7 units left,
		// 7/4*10 = 17.5, truncated to 17, then divided by 10 gives 1.7.
		statusLabel.setText(
			UIFactory.NEW_LINE
				+ UIFactory.statusText(
					getLocalizer(),
					Hector.canDemo() ? "demo/remaining" : "demo/exceeded",
					String.valueOf(
						(int) (remainingUnits
							/ (float) Hector.DEMO_UNITS_PER_HOUR
							* 10)
							/ 10.0f)) + UIFactory.NEW_LINE + UIFactory.NEW_LINE);
		
		// The demo button is disabled once no demo time is left.
		demoButton.setEnabled(Hector.canDemo());
	}

	/**
	 * Update demo button.
	 */

	private void updateDemoButton() {
		// Timer callbacks keep arriving from the display queue and may fire after the window's
		// widgets have been disposed.
		if (!demoButton.isDisposed()) {
			// The countdown in parentheses is shown only while a demo is possible, such as "Demo
			// (12)".
			demoButton.setText(
				UIFactory.buttonName(getLocalizer(), "license/demo")
					+ (Hector.canDemo() ? " (" + timer + ")" : ""));
		}
	}

	/**
	 * Instanciate the action buttons.
	 */

	private void constructButtons() {
		Composite comp = new Composite(windowShell, SWT.NONE);

		comp.setLayoutData(UIFactory.newCenteredGridData(3));
		comp.setLayout(new FillLayout(SWT.HORIZONTAL));

		UIFactory.newDefaultButton(comp, UIFactory.buttonName(getLocalizer(), "license/quit"), new SelectionAdapter() {
			public void widgetSelected(SelectionEvent se) {
				doQuit();
			}
		});

		UIFactory.newPlaceholder(comp);

		// Created without text; updateDemoButton supplies the label together with the countdown.
		demoButton = UIFactory.newDefaultButton(comp, null, new SelectionAdapter() {
			public void widgetSelected(SelectionEvent se) {
				doDemo();
			}
		});
		updateDemoButton();

		UIFactory.newPlaceholder(comp);

		UIFactory.newDefaultButton(
			comp,
			UIFactory.buttonName(getLocalizer(), "license/activate"),
			new SelectionAdapter() {
			public void widgetSelected(SelectionEvent se) {
				doActivation();
			}
		});
	}

	/**
	 * Construct status informations.
	 */

	private void constructStatus(int demoHours) {

		// Construct progress indicator.

		demoProgress = UIFactory.newProgress(windowShell, "0", 0, Hector.DEMO_UNITS);
		// Sits beside the total-hours label in the same grid row.
		demoProgress.setLayoutData(UIFactory.newSpannedFilledGridData(1, 1, GridData.FILL_HORIZONTAL));

		UIFactory.newLabel(windowShell, String.valueOf(demoHours));

		// Informations of demo left.

		statusLabel = UIFactory.newStatusLabel(windowShell, 1.25f);
		// Three blank lines reserve the height later taken up by the text that updateStatus sets,
		// which is also framed by newlines.
		statusLabel.setText(
			UIFactory.NEW_LINE
				+ UIFactory.NEW_LINE
				+ UIFactory.NEW_LINE);
		statusLabel.setLayoutData(UIFactory.newSpannedFilledGridData(1, 3, GridData.FILL_HORIZONTAL));
	}

	/**
	 * Construct informations.
	 */

	private void constructInfo(int demoHours) {
		Label infoLabel = UIFactory.newStatusLabel(windowShell, 1.25f);
		infoLabel.setText(
			UIFactory.NEW_LINE
				+ UIFactory.statusText(getLocalizer(), "demo/info", String.valueOf(demoHours))
				+ UIFactory.NEW_LINE
				+ UIFactory.NEW_LINE);

		infoLabel.setLayoutData(UIFactory.newSpannedFilledGridData(1, 3, GridData.FILL_HORIZONTAL));
	}

	/**
	 * Construct the demo box.
	 */

	public void constructWindow() {
		// A three-column grid, with the logo, version, info text and button bar each spanning all
		// three columns.
		setMinimumSize(320, 160);
		windowShell.setLayout(UIFactory.newGridLayout(3));

		// Integer division, so any fractional hour of the demo allowance is dropped from the
		// displayed total.
		int demoHours =
			Hector.DEMO_UNITS / Hector.DEMO_UNITS_PER_HOUR;

		// Construct the logo and buttons.

		constructLogo();

		constructInfo(demoHours);
		constructStatus(demoHours);

		constructButtons();
	}

	/**
	 * Update timer action.
	 */

	protected void updateTimer() {
		// Starting from TIMEOUT = 20, the first call shows 19 and the demo starts when 0 is
		// reached, about 19 seconds later.
		timer--;

		if (logger.isDebugEnabled()) {
			logger.debug("Updating timer (" + timer + ")...");
		}

		updateDemoButton();

		// Once timer has been set to -1, the next tick drops it to -2, so neither branch runs and
		// the countdown stops for good.
		if (timer == 0) {

			// Go for demo.

			doDemo();

		} else if (timer > 0) {

			// Reset timer for one more second.

			Hector.hectorDisplay.timerExec(1000, new Runnable() {
				public void run() {
					updateTimer();
				}
			});
		}
	}

	/**
	 * Activate window. Start the timer if demo is allowed.
	 */

	public void activateWindow() {
		// The countdown is started only when a demo is allowed; otherwise timer keeps its last
		// value and no tick is scheduled.
		setWidth(500);
		center();

		if (Hector.canDemo()) {

			// Start the timer.

			timer = TIMEOUT;

			updateTimer();
		}
	}

	public void desactivateWindow() {
	}

	/**
	 * Load the minimum informations.
	 */

	public void loadWindowDatas() {

		// Demo status indicator.

		updateStatus();

		// Current demo button label.

		updateDemoButton();
	}

	/**
	 * Store values in configuration.
	 */

	public void storeWindowDatas() throws WindowStoringException {
		try {
			// Stores Hector's main configuration as it stands, since this window itself changes no
			// values; a failure is rethrown as a window storing error.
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
		// APPLICATION_MODAL blocks input to the application's other windows while this prompt is
		// open.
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
