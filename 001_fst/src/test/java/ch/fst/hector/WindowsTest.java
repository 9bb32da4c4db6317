package ch.fst.hector;

import static ch.fst.hector.ProgramRun.*;
import static org.junit.Assert.*;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.BeforeClass;
import org.junit.Test;

public class WindowsTest {

	static List<String> missing = new CopyOnWriteArrayList<String>();

	@BeforeClass
	public static void startToTheWorkspace() throws Exception {
		start();
		Logger.getRootLogger().addAppender(new AppenderSkeleton() {
			protected void append(LoggingEvent event) {
				String message = String.valueOf(event.getMessage());
				if (message.startsWith("Localization key present neither"))
					missing.add(message.substring(message.indexOf(": ") + 2));
			}

			public void close() {
			}

			public boolean requiresLayout() {
				return false;
			}
		});
	}

	@Test
	public void theHelpMenusWindowsOpenWithTheirTexts() throws Exception {
		for (String[] item : new String[][] { { "Help", "Help", "help" }, { "Help", "About", "about" }, { "Help", "Credits", "credits" },
				{ "Help", "Licence", "license" }, { "Edit", "Configuration", "configuration" }, { "File", "Change profile", "profiles" } }) {
			run(() -> menu(item[0], item[1]));
			waitFor(() -> isShown(item[2]));
		}
		assertEquals("[]", missing.toString());
		List<String> windowMenu = ui(() -> {
			List<String> titles = new java.util.ArrayList<String>();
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
