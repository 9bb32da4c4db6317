/*
 * Edits the buttons bar through its configuration tab, in a program started with only that module,
 * and checks the bar's configuration and the file stored on disk. The helpers open the
 * configuration center with button editing on, add a button on the UI thread and return the edited
 * one, and press Apply.
 */
package ch.fst.buttonsbar;

import static ch.fst.hector.ProgramRun.*;
import static org.junit.Assert.*;

import ch.fst.buttonsbar.exceptions.DuplicateButtonException;
import ch.fst.buttonsbar.exceptions.EmptyButtonException;
import ch.fst.hector.event.EventsManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.junit.BeforeClass;
import org.junit.Test;

public class ButtonsBarTest {

	static ButtonsBar bar;

	@BeforeClass
	public static void startWithTheBar() throws Exception {
		start("buttonsBar");
		bar = (ButtonsBar) module("buttonsBar");
	}

	static void openConfigurationCentreInEditMode() throws Exception {
		run(() -> {
			EventsManager.sendActionEvent("openConfigurationCenter");
			((BBConfigurationTab) bar.getConfigurationTab()).setModifyButtons(true);
		});
	}

	static BarButton add(String action) throws Exception {
		return ui(() -> {
			bar.addButton(action);
			// addButton makes the new button the edited one, which selectedButton holds.
			return BarButton.selectedButton;
		});
	}

	static void apply() throws Exception {
		run(() -> press(button(window("configuration").getWindowShell(), "Apply")));
	}

	@Test
	public void addedButtonsAreEditedRefusedTwiceRemovedAndStored() throws Exception {
		openConfigurationCentreInEditMode();
		BarButton button = add("changeProfile");
		assertTrue(bar.hasButton("changeProfile"));
		assertEquals("changeProfile", button.getAction());
		// The button has no name, so its text is the action's public description.
		assertEquals("Change profile", ui(() -> button.getText()));
		try {
			add("changeProfile");
			fail("duplicate accepted");
		} catch (DuplicateButtonException dbe) {
		}
		try {
			// The empty action has no button, so it passes the duplicate check and is refused for
			// its length.
			add("");
			fail("empty action accepted");
		} catch (EmptyButtonException ebe) {
		}
		add("hideHector");
		run(() -> bar.removeButton(button));
		// Apply stores the profile's buttonsBar.xml, which then keeps hideHector and no longer
		// mentions changeProfile.
		apply();
		assertFalse(bar.hasButton("changeProfile"));
		String stored = new String(Files.readAllBytes(new File(System.getProperty("user.home"),
				"Hector/default/config/buttonsBar.xml").toPath()), "UTF-8");
		assertTrue(stored, stored.contains("action=\"hideHector\""));
		assertFalse(stored, stored.contains("changeProfile"));
	}

	@Test
	public void aRefusedActionKeepsTheButtonAndTheActionItHas() throws Exception {
		openConfigurationCentreInEditMode();
		add("sleepComputer");
		add("notPublic");
		BBConfigurationTab tab = (BBConfigurationTab) bar.getConfigurationTab();
		Field field = BBConfigurationTab.class.getDeclaredField("buttonActionCombo");
		field.setAccessible(true);
		// The action combo is private, so reflection reads it.
		Combo actions = (Combo) field.get(tab);
		String taken = EventsManager.getPublicActions().get("sleepComputer");
		List<Exception> thrown = new CopyOnWriteArrayList<Exception>();
		// The chosen description belongs to sleepComputer, which already has a button; once the
		// box is answered, no exception may have escaped and the combo must show the edited
		// button's own action in brackets again.
		answered(() -> {
			actions.setText(taken);
			try {
				tab.changeAction();
			} catch (Exception e) {
				thrown.add(e);
			}
		});
		assertEquals("[]", thrown.toString());
		assertEquals("(notPublic)", ui(() -> actions.getText()));
		answered(() -> {
			actions.setText(taken);
			tab.doRemoveButton();
		});
		assertTrue(bar.hasButton("notPublic"));
		run(() -> {
			actions.setText("(notPublic)");
			press(button(window("configuration").getWindowShell(), "Cancel"));
		});
	}

	@Test
	public void pressingAButtonRunsItsActionOutsideEditMode() throws Exception {
		openConfigurationCentreInEditMode();
		BarButton button = add("openConfigurationCenter");
		apply();
		// Apply closes the configuration window; outside edit mode, a mouse press on a button
		// sends its action, and here the action reopens that window.
		assertFalse(ui(() -> isShown("configuration")));
		run(() -> button.getComposite().notifyListeners(SWT.MouseDown, new Event()));
		waitFor(() -> isShown("configuration"));
	}
}
