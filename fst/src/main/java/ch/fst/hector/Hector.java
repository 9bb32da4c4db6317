/*
 * Starts the program and holds its shared static state: main sets up logging, the module and
 * update managers and the main configuration, then launchUI creates the SWT display, loads the
 * logos, registers the splash screen, checks the license and runs the event loop until running
 * turns false. quit, which also runs when the display is disposed, ends that loop. Without
 * activation, a demo counter read from system preferences is raised by one every five minutes
 * through a display timer, and the workspace is locked once it reaches DEMO_UNITS.
 */
package ch.fst.hector;

import ch.fst.hector.config.MainConfig;
import ch.fst.hector.config.exceptions.ConfigLoadingException;
import ch.fst.hector.module.ModulesManager;
import ch.fst.hector.platforms.PlatFormsManager;
import ch.fst.hector.profile.ProfilesManager;
import ch.fst.hector.resource.Resource;
import ch.fst.hector.resource.ResourcesManager;
import ch.fst.hector.ui.configuration.ConfigurationCenter;
import ch.fst.hector.ui.license.DemoWindow;
import ch.fst.hector.ui.license.LicenseWindow;
import ch.fst.hector.ui.window.SplashScreen;
import ch.fst.hector.ui.window.WindowsManager;
import ch.fst.hector.ui.workspace.WorkSpace;
import ch.fst.hector.update.UpdatesManager;
import ch.fst.license.LicensesManager;
import ch.fst.license.PublicLicensesManager;

import java.io.IOException;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.prefs.Preferences;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/*
 * Hector core class. Contains all the useful methods called by the different
 * UI classes or background process managers
 */
public class Hector {
	static Logger logger = Logger.getLogger(Hector.class);

	public static Display hectorDisplay;
	public static MainConfig mainConfig;
	public static ModulesManager modulesManager;
	public static UpdatesManager updatesManager;

	/**
	 * Condition of the event loop in launchUI; only quit clears it.
	 */
	public static boolean running = true;

	/**
	 * Checked once, after the event loop ends and the display is disposed.
	 */
	public static boolean shutdownOnExit = false;

	public static boolean menuBar, activated;

	/**
	 * Read from preferences only when the license is not activated; each unit is one timer period
	 * of MINUTES_PER_DEMO_UNITS minutes.
	 */
	private static int usedDemoUnits;

	public static String NAME = "hector", JAR_NAME = NAME + ".jar",
			COPYRIGHT = "\u00a92012 Example Organisation";

	public static Image FST_LOGO, HECTOR_LOGO, SMALL_HECTOR_LOGO,
			CEREBRAL_LOGO, ACAPELA_LOGO;

	/**
	 * Declaration order matters because DEMO_UNITS_PER_HOUR is computed from
	 * MINUTES_PER_DEMO_UNITS at class load: 60 / 5 = 12, so 1200 units last 100 hours.
	 */
	public static int DEMO_UNITS = 1200, MINUTES_PER_DEMO_UNITS = 5,
			DEMO_UNITS_PER_HOUR = 60 / MINUTES_PER_DEMO_UNITS;

	public static String EVALUATION_KEY = "HectorEvaluation";

	private static void configureHector() throws ConfigLoadingException {
		mainConfig = new MainConfig();
	}

	/**
	 * Needs hectorDisplay to exist, so it works only after launchUI has created it. It returns
	 * null after logging an IOException, and the resource is released on both paths. The caller
	 * owns the Image and must dispose it.
	 */
	public static Image getImage(String filename) {
		Resource imageResource = null;
		try {
			imageResource = ResourcesManager.createResource("images/"
					+ filename, ResourcesManager.HECTOR_SPACE);
			return new Image(hectorDisplay, imageResource.getInputStream());
		} catch (IOException ioe) {
			Utils.logError(logger, ioe);
			return null;
		} finally {
			if (imageResource != null) {
				imageResource.release();
			}
		}
	}

	private static void loadImages() {
		FST_LOGO = getImage("logo-fst.gif");
		HECTOR_LOGO = getImage("logo-hector.jpg");
		SMALL_HECTOR_LOGO = getImage("logo-hector.gif");
		CEREBRAL_LOGO = getImage("logo-cerebral.gif");
		ACAPELA_LOGO = getImage("logo-acapela.gif");
	}

	/**
	 * Runs after the event loop and before the display is disposed, because the images belong to
	 * that display.
	 */
	private static void unloadImages() {
		FST_LOGO.dispose();
		HECTOR_LOGO.dispose();
		SMALL_HECTOR_LOGO.dispose();
		CEREBRAL_LOGO.dispose();
		ACAPELA_LOGO.dispose();
	}

	// Decodes the obfuscated counter stored in the preferences; any invalid
	// value counts as an exhausted evaluation
	private static int parseUsedDemoUnits(String string) {
		// Parses the text in base 17, rotates it right by 29 bits, reverses the bits, divides the
		// fixed constant by the result and subtracts 1. A zero divisor or a parse error is caught
		// here.
		try {
			return (int) ((1317624576693539401L / Long.reverse(Long.rotateRight(Long
					.parseLong(string, 17), 29))) - 1);
		} catch (Throwable t) {
			return DEMO_UNITS;
		}
	}

	private static String usedDemoUnitsToString(int units) {
		// Applies the parse steps in reverse order: divide the constant by units + 1, reverse the
		// bits, rotate left by 29 and print in base 17.
		return Long.toString(Long.rotateLeft(Long.reverse(1317624576693539401L
				/ (units + 1)), 29), 17);
	}

	private static void checkLicense() {
		LicenseWindow lw = new LicenseWindow(hectorDisplay,
				ProfilesManager.getCurrentLocalizer());
		WindowsManager.registerWindow(lw);
		// OEM platforms skip the activation-code check.
		activated = PlatFormsManager.getCurrentPlatForm().isOEM()
				|| LicensesManager.checkActivationCode(mainConfig
						.getLicenseCode(), PublicLicensesManager
						.controlCode(), mainConfig.getActivationCode());
		if (!activated) {
			// When the key is absent, the fixed default string is parsed instead.
			usedDemoUnits = parseUsedDemoUnits(Preferences.systemRoot().get(
					EVALUATION_KEY, "1e522e69fd147696"));
			DemoWindow dw = new DemoWindow(hectorDisplay,
					ProfilesManager.getCurrentLocalizer());
			WindowsManager.registerWindow(dw);
			WindowsManager.showWindow(DemoWindow.NAME, false);
		} else {
			// Profiles are set up here only when activated; in demo mode demo() does it.
			ProfilesManager.init();
		}
	}

	private static void launchUI() {
		hectorDisplay = new Display();

		// Disposing the display, from any source, stops the event loop through quit.
		hectorDisplay.addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event event) {
				quit();
			}
		});

		loadImages();
		WindowsManager.registerWindow(new SplashScreen(hectorDisplay,
				ProfilesManager.getCurrentLocalizer()));
		checkLicense();

		// Standard SWT loop: the thread sleeps whenever no event is waiting.
		while (Hector.running) {
			if (!hectorDisplay.readAndDispatch()) {
				hectorDisplay.sleep();
			}
		}

		unloadImages();
		hectorDisplay.dispose();

		if (shutdownOnExit) {
			PlatFormsManager.getCurrentPlatForm().shutComputerDown();
		}
	}

	public static void main(String args[]) {
		// Path is relative to the working directory.
		PropertyConfigurator.configure("extensions/logging.properties");
		try {
			modulesManager = new ModulesManager();
			updatesManager = new UpdatesManager();
			UpdatesManager.cleanUpdateDirectory();
			configureHector();
			launchUI();
		} catch (ConfigLoadingException cle) {
			WindowsManager.displayErrorBox(ProfilesManager
					.getCurrentLocalizer(), cle);
		}
		// Exits with status 0 whether the UI closed normally or configuration failed.
		System.exit(0);
	}

	public static void quit() {
		WindowsManager.unregisterAllWindows();
		// The event loop finishes its current dispatch, then ends.
		running = false;
	}

	public static Display getDisplay() {
		return hectorDisplay;
	}

	/**
	 * Reads the Version attribute from the manifest of hector.jar in the working directory and
	 * returns "N/A" when the jar cannot be read.
	 */
	public static String getVersion() {
		try {
			JarFile file = new JarFile("hector.jar");
			Manifest manifest = file.getManifest();
			file.close();
			Attributes attributes = manifest.getMainAttributes();
			return attributes.getValue("Version");
		} catch (IOException ioe) {
			return "N/A";
		}
	}

	public static void exec(Runnable runnable) {
		exec(runnable, true);
	}

	public static void exec(Runnable runnable, boolean async) {
		// Runnables sent after disposal are dropped; syncExec blocks the caller until the UI
		// thread has run the runnable.
		if (!hectorDisplay.isDisposed()) {
			if (async)
				hectorDisplay.asyncExec(runnable);
			else
				hectorDisplay.syncExec(runnable);
		}
	}

	/**
	 * Applies the cursor to every open shell; passing null restores the default.
	 */
	private static void setShellsCursor(Cursor cursor) {
		Shell[] shells = hectorDisplay.getShells();

		for (int i = 0; i < shells.length; i++) {
			shells[i].setCursor(cursor);
		}
	}

	public static void setCursorWaiting() {
		setShellsCursor(hectorDisplay.getSystemCursor(SWT.CURSOR_WAIT));
	}

	public static void resetCursor() {
		setShellsCursor(null);
	}

	public static boolean canDemo() {
		if (usedDemoUnits < DEMO_UNITS)
			return true;
		else
			return false;
	}

	/**
	 * Clamps at 0 when the stored count is above the limit.
	 */
	public static int remainingDemoUnits() {
		return usedDemoUnits <= DEMO_UNITS ? (DEMO_UNITS - usedDemoUnits) : 0;
	}

	public static void demo() {
		ProfilesManager.init();
		// The first unit is counted as soon as the demo starts.
		updateDemoUnits();
	}

	/**
	 * Raises the count and saves it before testing the limit. While units remain, it schedules
	 * itself again after 5 * 60 * 1000 = 300000 ms. For example, a count of 1199 becomes 1200,
	 * canDemo is then false, and the demo window replaces the workspace.
	 */
	static void updateDemoUnits() {
		usedDemoUnits++;
		Preferences.systemRoot().put(EVALUATION_KEY,
				usedDemoUnitsToString(usedDemoUnits));
		if (logger.isDebugEnabled())
			logger.debug("Updating demo units: " + usedDemoUnits);
		if (canDemo()) {
			hectorDisplay.timerExec(MINUTES_PER_DEMO_UNITS * 60 * 1000,
					new Runnable() {
						public void run() {
							updateDemoUnits();
						}
					});
		} else {
			WindowsManager.resetStack();
			WindowsManager.showWindow(DemoWindow.NAME, false);
			WindowsManager.hideWindow(ConfigurationCenter.NAME, false, false);
			WindowsManager.unregisterWindow(WorkSpace.NAME);
		}
	}

}
