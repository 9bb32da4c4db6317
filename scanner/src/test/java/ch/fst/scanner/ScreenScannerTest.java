/*
 * Checks the screen scanner on one program started with five modules and shared by tests run in
 * name order. A press is a DOWN event of contactor 1 sent to the triggers manager. The tests cover
 * module order, going up from a line's group step, stopping and restarting scanning, a separate
 * ScanningThread fed through an Exchanger, and a scan that carries on after word prediction.
 */
package ch.fst.scanner;

import static ch.fst.hector.ProgramRun.*;
import static org.junit.Assert.*;

import ch.fst.hector.event.EventsManager;
import ch.fst.hector.event.data.ContactorData;
import ch.fst.hector.module.GraphicalModule;
import ch.fst.hector.module.ScannableGraphicalModule;
import ch.fst.hector.ui.RelRectangle;
import ch.fst.hector.ui.TextButton;
import ch.fst.hector.ui.scan.Block;
import ch.fst.hector.ui.scan.Hilitable;
import ch.fst.hector.ui.scan.Item;
import ch.fst.hector.ui.scan.Line;
import ch.fst.hector.ui.scan.Scannable;
import ch.fst.hector.ui.scan.ScanningDepth;
import ch.fst.hector.ui.scan.Topology;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.Exchanger;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScreenScannerTest {

	static ScreenScanner scanner;

	@BeforeClass
	public static void startWithScannableModules() throws Exception {
		start("screenScanner", "triggersManager", "textZone", "wordPredictor", "buttonsBar");
		scanner = (ScreenScanner) module("screenScanner");
	}

	static void press() throws Exception {
		run(() -> EventsManager.sendEvent("triggersManager", new ContactorData(1, ContactorData.DOWN, ContactorData.READY)));
	}

	@Test
	public void modulesAreScannedRowsFirst() throws Exception {
		GraphicalModule predictor = (GraphicalModule) module("wordPredictor");
		GraphicalModule bar = (GraphicalModule) module("buttonsBar");
		run(() -> {
			bar.setDimensions(new RelRectangle(0.6, 0.1, 0.3, 0.1));
			predictor.setDimensions(new RelRectangle(0.1, 0.6, 0.8, 0.2));
			// Taking the first two values as x and y, the bar is higher (0.1 against 0.6) but
			// further right (0.6 against 0.1), and it must still sort first.
			assertTrue(bar.compareTo(predictor) < 0);
		});
	}

	@Test
	public void selectingAtTheGroupStepWithNothingToChooseAboveGoesBackToTheRoot() throws Exception {
		ScannableGraphicalModule<?> predictor = (ScannableGraphicalModule<?>) module("wordPredictor");
		run(() -> {
			Topology topology = new Topology();
			topology.addScannableItem(predictor.getScanningBlock(topology, Scannable.HORIZONTAL));
			topology.resetThisScanningDepth();
			topology.selectCurrentItem(Scannable.CONTINUE_SCANNING);
			ScanningDepth<?> line = topology.getNewScanningDepth();
			assertTrue(line instanceof Line);
			// Steps until no item is scanned, which is the group step after the last item;
			// selecting there must return true and give back the root topology.
			while (line.getScannedItem() != null)
				line.scanNextItem();
			assertTrue(line.selectCurrentItem(Scannable.CONTINUE_SCANNING));
			assertSame(topology, line.getNewScanningDepth());
		});
	}

	@Test
	public void stopPausesScanningAndStartResumesIt() throws Exception {
		// The first press starts scanning; stopScanner and startScanner then switch isScanning
		// while the thread stays alive.
		press();
		assertTrue(scanner.getScanningThread().isScanning());
		run(() -> EventsManager.sendActionEvent("stopScanner"));
		assertFalse(scanner.getScanningThread().isScanning());
		run(() -> EventsManager.sendActionEvent("startScanner"));
		assertTrue(scanner.getScanningThread().isScanning());
		assertTrue(scanner.getScanningThread().isAlive());
		// A second press, then stopScanner, leaves scanning stopped at the end.
		press();
		run(() -> EventsManager.sendActionEvent("stopScanner"));
	}

	@Test
	public void anInterruptedWaitActsOnNoSwitch() throws Exception {
		AtomicInteger actions = new AtomicInteger();
		// Counts the actions of the only item in the topology built below.
		Hilitable single = new Hilitable() {
			public void hilite(boolean state) {
			}

			public void doAction() {
				actions.incrementAndGet();
			}

			public String getSpeakable() {
				return "single";
			}
		};
		Exchanger<Integer> exchanger = new Exchanger<Integer>();
		ScanningThread thread = new ScanningThread(exchanger, scanner);
		Topology topology = new Topology();
		Block block = new Block(topology, scanner);
		Line line = new Line(block);
		line.addScannableItem(new Item(line, single));
		block.addScannableItem(line);
		topology.addScannableItem(block);
		thread.setTopology(topology);
		thread.resetScanning();
		thread.setContactorsCount(1);
		thread.setAutoScanning(true);
		thread.setAutoScanningSpeed(10000);
		thread.setContinuationMode(Scannable.CONTINUE_SCANNING);
		thread.start();
		thread.startScanning();
		// exchange blocks until the thread takes the value, so the press has reached it; 300 ms
		// later the single item must have acted once.
		exchanger.exchange(ScanningThread.FIRST_CONTACTOR);
		Thread.sleep(300);
		assertEquals(1, actions.get());
		// A reset during the thread's wait must not act as a press: after another 300 ms the count
		// is still 1.
		thread.resetScanning();
		Thread.sleep(300);
		assertEquals(1, actions.get());
		thread.stopScanningThread();
	}

	@Test
	public void theScanGoesOnAfterAPressWithNothingToScan() throws Exception {
		GraphicalModule predictor = (GraphicalModule) module("wordPredictor");
		// TextButton's private field down is read by reflection, on each predictor child's data,
		// to find a pressed word button.
		Field down = TextButton.class.getDeclaredField("down");
		down.setAccessible(true);
		// A new topology, as the workspace builds when it is shown, since another test took the
		// word predictor's scanning line
		run(() -> EventsManager.sendSynchronisationEvent(true, false));
		type("qxzw");
		// The first press starts scanning, which goes on by itself; the second selects
		for (int pressed = 0; pressed < 2; pressed++) {
			press();
			// join(1500) waits at most 1.5 s for the thread to end; the thread must still be alive
			// after each press.
			scanner.getScanningThread().join(1500);
			assertTrue(scanner.getScanningThread().isAlive());
		}
		// After " th" is typed, the wait ends once some child's data of the predictor has down set
		// to true.
		type(" th");
		waitFor(() -> Arrays.stream(predictor.getComposite().getChildren()).anyMatch(word -> {
			try {
				return down.getBoolean(word.getData());
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}));
		run(() -> EventsManager.sendActionEvent("stopScanner"));
	}
}
