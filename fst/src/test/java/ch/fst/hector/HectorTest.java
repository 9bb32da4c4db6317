/*
 * Starts the program with no module in the profile and checks the version, the default profile's
 * configuration file, the workspace title and the menu bar labels with their mnemonic ampersands
 * removed.
 */
package ch.fst.hector;

import static ch.fst.hector.ProgramRun.*;
import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

public class HectorTest {

	@Test
	public void demoOpensTheWorkspaceOfTheDefaultProfile() throws Exception {
		// With no names given, every module node is removed from the profile's configuration.
		start();
		assertEquals("1.0.0", Hector.getVersion());
		assertTrue(new File(System.getProperty("user.home"), "Hector/default/config/hector.xml").isFile());
		Shell shell = ui(() -> window("workspace").getWindowShell());
		assertEquals("Workspace (First name Last name)", ui(() -> shell.getText()));
		List<String> menus = ui(() -> {
			List<String> texts = new ArrayList<String>();
			for (MenuItem item : shell.getMenuBar().getItems())
				texts.add(item.getText().replace("&", ""));
			return texts;
		});
		assertEquals("[File, Edit, Window, Help]", menus.toString());
	}
}
