/*
 * Exercises the configuration centre, its password prompt and the configuration storer and chooser
 * dialogs on a program started once for the class. Tests run in method-name order, and each test
 * that opens the centre closes it with Cancel.
 */
package ch.fst.hector.ui.configuration;

import static ch.fst.hector.ProgramRun.*;
import static org.junit.Assert.*;

import ch.fst.hector.Hector;
import ch.fst.hector.ProgramRun.Code;
import ch.fst.hector.ui.workspace.HectorConfig;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ConfigurationCenterTest {

	@BeforeClass
	public static void startToTheWorkspace() throws Exception {
		start();
	}

	static Shell centre() {
		return window("configuration").getWindowShell();
	}

	/**
	 * The first text field of the shell, the workspace tab's first name.
	 */
	static Text firstName() {
		return text(centre());
	}

	static Text text(Control control) {
		return all(control, Text.class).get(0);
	}

	static String title() throws Exception {
		return ui(() -> window("workspace").getWindowShell().getText());
	}

	@Test
	public void applyStoresAndCancelReloads() throws Exception {
		run(() -> {
			menu("Edit", "Configuration");
			firstName().setText("Ann");
			press(button(centre(), "Apply"));
		});
		// Apply alone must put the new first name into the workspace title and into hector.xml of
		// the default profile under the user's home.
		assertEquals("Workspace (Ann Last name)", title());
		String stored = new String(Files.readAllBytes(new File(System.getProperty("user.home"),
				"Hector/default/config/hector.xml").toPath()), "UTF-8");
		assertTrue(stored, stored.contains("<firstName>Ann</firstName>"));
		// Cancel must drop "Bob": on reopening, the field shows the applied "Ann".
		run(() -> {
			menu("Edit", "Configuration");
			firstName().setText("Bob");
			press(button(centre(), "Cancel"));
			menu("Edit", "Configuration");
		});
		assertEquals("Ann", ui(() -> firstName().getText()));
		run(() -> press(button(centre(), "Cancel")));
	}

	@Test
	public void aStoredConfigurationNameIsTakenAndAnEmptyOneRefused() throws Exception {
		// An empty taken.xml in the profile's configs folder is enough for configExistsInSpace(2,
		// "taken") to hold, while "free", with no file, does not.
		new File(System.getProperty("user.home"), "Hector/default/configs").mkdirs();
		new File(System.getProperty("user.home"), "Hector/default/configs/taken.xml").createNewFile();
		ConfigStorer storer = ui(() -> new ConfigStorer(window("workspace").getWindowShell(),
				window("workspace").getLocalizer(), "configs", "default"));
		assertTrue(storer.configExistsInSpace(2, "taken"));
		assertFalse(storer.configExistsInSpace(2, "free"));
		boolean[] kept = { true };
		// With an empty name, checkAndSaveKeyboard must report false and leave storedConfig null.
		run(() -> storer.configNameTextField.setText(""));
		answered(() -> kept[0] = storer.checkAndSaveKeyboard());
		assertFalse(kept[0]);
		assertNull(storer.storedConfig);
	}

	@Test
	public void theConfigurationChooserNamesWhereEachConfigurationLies() throws Exception {
		new File(System.getProperty("user.home"), "Hector/default/configs").mkdirs();
		new File(System.getProperty("user.home"), "Hector/default/configs/mine.xml").createNewFile();
		ConfigChooser chooser = ui(() -> new ConfigChooser(window("workspace").getWindowShell(),
				window("workspace").getLocalizer(), "configs", "default"));
		later(() -> chooser.open());
		waitFor(() -> chooser.configsTable.getItemCount() > 0);
		assertEquals("User", ui(() -> chooser.configsTable.getItem(0).getText(1)));
		run(() -> chooser.dialogShell.dispose());
	}

	@Test
	public void theContrastListFollowsReliefWhenTheCentreOpensAgain() throws Exception {
		// Relief is pressed and the change cancelled; on reopening, the "High contrast" list must
		// be enabled.
		run(() -> {
			menu("Edit", "Configuration");
			press(button(centre(), "Relief"));
			press(button(centre(), "Cancel"));
			menu("Edit", "Configuration");
			// Picks the combo whose first entry is "High contrast".
			Combo contrast = all(centre(), Combo.class).stream().filter(combo -> combo.indexOf("High contrast") == 0).findFirst().get();
			assertTrue(contrast.isEnabled());
			press(button(centre(), "Cancel"));
		});
	}

	@Test
	public void theCentreKeepsItsSizeFromOneOpeningToTheNext() throws Exception {
		// Opens the centre, notes its size and cancels; both runs through ui must give equal
		// sizes.
		Callable<Point> opened = () -> {
			menu("Edit", "Configuration");
			Point size = centre().getSize();
			press(button(centre(), "Cancel"));
			return size;
		};
		assertEquals(ui(opened), ui(opened));
	}

	@Test
	public void aPasswordGuardsTheCentre() throws Exception {
		// This test runs first, since in name order an upper-case P sorts before every lower-case
		// letter. Its password is set back to empty at the end, before the other tests open the
		// centre.
		HectorConfig config = (HectorConfig) Hector.modulesManager.getWorkSpaceModule().getConfiguration();
		config.changePassword("secret");
		for (String typed : new String[] { "wrong", "secret" }) {
			later(() -> menu("Edit", "Configuration"));
			// Waits for an active shell holding a text field while the centre is not shown; that
			// shell is the prompt the code below types into.
			waitFor(() -> Hector.hectorDisplay.getActiveShell() != null && !all(Hector.hectorDisplay.getActiveShell(), Text.class).isEmpty()
					&& !isShown("configuration"));
			Code answer = () -> {
				Shell dialog = Hector.hectorDisplay.getActiveShell();
				text(dialog).setText(typed);
				press(button(dialog, "OK"));
			};
			// The wrong password goes through answered and must leave the centre closed; the right
			// one goes through run, and the centre is then awaited.
			if (typed.equals("wrong")) {
				answered(answer);
				assertFalse(ui(() -> isShown("configuration")));
			} else {
				run(answer);
			}
		}
		waitFor(() -> isShown("configuration"));
		run(() -> press(button(centre(), "Cancel")));
		config.changePassword("");
	}
}
