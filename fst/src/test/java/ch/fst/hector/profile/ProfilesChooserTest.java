/*
 * Checks that choosing a profile that cannot be opened leaves the profile chooser shown with no
 * splash. The first such profile has had its folder deleted after it was added. The second has a
 * hector.xml that holds only an unclosed <config>. Both profiles are added through
 * mainConfig.addProfile, and the chooser's list is rebuilt by resetWindowUI. At the end, choosing
 * "default" with the Choose button must close the chooser.
 */
package ch.fst.hector.profile;

import static ch.fst.hector.ProgramRun.*;
import static org.junit.Assert.*;

import ch.fst.hector.Hector;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.List;
import org.junit.Test;

public class ProfilesChooserTest {

	@Test
	public void choosingAProfileWhoseFolderWasRemovedLeavesTheChooserUsable() throws Exception {
		start();
		File gone = new File(System.getProperty("user.home"), "gone");
		gone.mkdirs();
		run(() -> {
			menu("File", "Change profile");
			// What Add does with the folder chosen in its dialog
			Hector.mainConfig.addProfile("gone", gone.getPath());
			((ProfilesChooser) window("profiles")).resetWindowUI();
		});
		// The folder exists when the profile is added and is gone by the time the profile is
		// chosen.
		gone.delete();
		// The list is the chooser shell's first child, and indexOf finds each profile by its shown
		// name.
		List profiles = ui(() -> (List) window("profiles").getWindowShell().getChildren()[0]);
		answered(() -> {
			profiles.setSelection(profiles.indexOf("gone"));
			profiles.notifyListeners(SWT.Selection, new Event());
			profiles.notifyListeners(SWT.MouseDoubleClick, new Event());
		});
		waitFor(() -> isShown("profiles") && !isShown("splash"));
		// A profile whose configuration cannot be read leaves the chooser shown too
		File damaged = new File(System.getProperty("user.home"), "damaged");
		new File(damaged, "config").mkdirs();
		Files.write(new File(damaged, "config/hector.xml").toPath(), "<config>".getBytes());
		run(() -> {
			Hector.mainConfig.addProfile("damaged", damaged.getPath());
			((ProfilesChooser) window("profiles")).resetWindowUI();
		});
		answered(() -> {
			profiles.setSelection(profiles.indexOf("damaged"));
			profiles.notifyListeners(SWT.Selection, new Event());
			profiles.notifyListeners(SWT.MouseDoubleClick, new Event());
		});
		waitFor(() -> isShown("profiles") && !isShown("splash"));
		run(() -> {
			profiles.setSelection(profiles.indexOf("default"));
			profiles.notifyListeners(SWT.Selection, new Event());
			press(button(window("profiles").getWindowShell(), "Choose"));
		});
		assertFalse(ui(() -> isShown("profiles")));
	}
}
