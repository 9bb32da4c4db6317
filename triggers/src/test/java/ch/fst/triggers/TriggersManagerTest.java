/*
 * Starts the program with the triggers manager, sets the beep volume of contactor 1 and clicks the
 * workspace window with mouse button 2. It expects a "Contactor 1 - ready down" event and exactly
 * one recorded sound whose peak exceeds 5000. Then, with the module deactivated, a button 1 click
 * must reach a MouseDown listener on the shell.
 */
package ch.fst.triggers;

import static ch.fst.hector.ProgramRun.*;
import static org.junit.Assert.*;

import ch.fst.hector.event.data.ContactorData;
import ch.fst.hector.event.data.EventData;
import ch.fst.hector.ui.workspace.WorkSpace;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.junit.Test;

public class TriggersManagerTest {

	@Test
	public void aContactorTriggerSendsItsSwitchAndBeeps() throws Exception {
		start("triggersManager");
		TriggersManager triggers = (TriggersManager) module("triggersManager");
		triggers.getTrigger(1).setBeepVolume(80);
		List<EventData> switches = listen("triggersManager", ContactorData.class);
		click(window("workspace").getWindowShell(), 2);
		waitFor(() -> !switches.isEmpty());
		assertEquals("Contactor 1 - ready down", switches.get(0).dataRepresentation());
		// The pause gives the beep time to be recorded before the sounds are counted.
		Thread.sleep(300);
		assertEquals(1, sounds().length);
		assertTrue(peak(sounds()[0]) > 5000);
		// Once the module is off, the mouse works as usual again
		WorkSpace workSpace = (WorkSpace) window("workspace");
		List<Event> pressed = new CopyOnWriteArrayList<Event>();
		run(() -> {
			workSpace.desactivateModule(triggers);
			workSpace.getWindowShell().addListener(SWT.MouseDown, event -> pressed.add(event));
		});
		click(workSpace.getWindowShell(), 1);
		waitFor(() -> !pressed.isEmpty());
	}
}
