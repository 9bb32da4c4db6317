/*
 * Drives windows the program opens from its menus, on a program started once for the class. Six
 * menu items must each show their window, and the Window menu must then list the four help
 * windows. The licence window must keep Activate disabled for the codes typed into it.
 */
package ch.fst.hector;

import static ch.fst.hector.ProgramRun.*;
import static org.junit.Assert.*;

import java.util.List;

import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.BeforeClass;
import org.junit.Test;

public class WindowsTest {

	static List<String> missing;

	@BeforeClass
	public static void startToTheWorkspace() throws Exception {
		start();
		missing = missingKeys();
	}

	@Test
	public void theHelpMenusWindowsOpenWithTheirTexts() throws Exception {
		// Each row gives the menu, its item and the name isShown waits for; "Licence" shows the
		// window named "license".
		for (String[] item : new String[][] { { "Help", "Help", "help" }, { "Help", "About", "about" }, { "Help", "Credits", "credits" },
				{ "Help", "Licence", "license" }, { "Edit", "Configuration", "configuration" }, { "File", "Change profile", "profiles" } }) {
			run(() -> menu(item[0], item[1]));
			waitFor(() -> isShown(item[2]));
		}
		// The keys that missingKeys returned during setup must be none.
		assertEquals("[]", missing.toString());
		List<String> windowMenu = ui(() -> {
			List<String> titles = new java.util.ArrayList<String>();
			// An & and any text after a tab are cut from each Window menu item before comparing.
			for (MenuItem item : window("workspace").getWindowShell().getMenuBar().getItems())
				if (item.getText().replace("&", "").equals("Window"))
					for (MenuItem open : item.getMenu().getItems())
						titles.add(open.getText().split("\t")[0]);
			return titles;
		});
		assertTrue(windowMenu.toString(), windowMenu.containsAll(java.util.Arrays.asList("Help", "About", "Credits", "Licence")));
	}

	@Test
	public void theLicenceWindowChecksTheCodesAsTyped() throws Exception {
		run(() -> {
			menu("Help", "Licence");
			Shell licence = window("license").getWindowShell();
			List<Text> codes = all(licence, Text.class);
			assertFalse(codes.get(1).getText().isEmpty());
			codes.get(0).setText("1234-5678-9ABC");
			codes.get(2).setText("0000-0000-0000");
			assertFalse(button(licence, "Activate").isEnabled());
		});
	}
}
