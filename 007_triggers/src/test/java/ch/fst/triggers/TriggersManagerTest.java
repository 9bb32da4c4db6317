package ch.fst.triggers;

import static ch.fst.hector.ProgramRun.*;
import static org.junit.Assert.*;

import ch.fst.hector.event.data.ContactorData;
import ch.fst.hector.event.data.EventData;

import java.util.List;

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
		Thread.sleep(300);
		assertEquals(1, sounds().length);
		assertTrue(peak(sounds()[0]) > 5000);
	}
}
