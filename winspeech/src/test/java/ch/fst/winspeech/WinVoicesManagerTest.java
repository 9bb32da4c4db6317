/*
 * Runs the program as on Windows, with the text zone, voices manager and code-based memory
 * modules, and checks speech through the files that recorded gives for hector.speech.dir. Tests
 * run in name order, because later tests count and compare files left by earlier ones. Startup
 * deletes old files first, so the first test can expect exactly one file.
 */
package ch.fst.winspeech;

import static ch.fst.hector.ProgramRun.*;
import static org.junit.Assert.*;

import ch.fst.hector.event.data.EventData;
import ch.fst.hector.event.data.SelectionData;
import ch.fst.hector.module.GraphicalModule;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.widgets.Text;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import winhost.WindowsStart;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WinVoicesManagerTest {

	static WinVoicesManager voices;
	static GraphicalModule textZone;
	static Text text;

	@BeforeClass
	public static void startAsOnWindows() throws Exception {
		for (File old : speech())
			old.delete();
		// The platform is read as Windows before start, which is what the first test's isActive
		// check depends on.
		WindowsStart.readPlatformAsWindows();
		start("textZone", "voicesManager", "codeBasedMemory");
		voices = (WinVoicesManager) module("voicesManager");
		textZone = (GraphicalModule) module("textZone");
		text = ui(() -> (Text) textZone.getComposite().getChildren()[0]);
	}

	static File[] speech() {
		return recorded("hector.speech.dir");
	}

	@Test
	public void aTypedWordIsSpokenWithTheEnginesVoice() throws Exception {
		assertTrue(voices.isActive());
		assertEquals("English (Great Britain)", voices.getSelectedVoiceId());
		run(() -> text.setText(""));
		type("hello ");
		// The space after hello ends the word, which must give exactly one speech file with more
		// than 10000 bytes written.
		waitFor(() -> speech().length == 1 && speech()[0].length() > 10000);
	}

	@Test
	public void speakTextSelectsEachWordInTurn() throws Exception {
		run(() -> text.setText("one two three"));
		// Each selection is a Point of start and length: {0, 3} for one, {4, 3} for two, {8, 5}
		// for three, then {-1, -1} after the last word.
		List<EventData> selections = listen("voicesManager", SelectionData.class);
		run(() -> menu("Speech", "Speak the text"));
		// A speech stopped by this one may report first
		waitFor(() -> selections.stream().map(selection -> selection.dataRepresentation()).toList().toString()
				.endsWith("Point {0, 3}, Point {4, 3}, Point {8, 5}, Point {-1, -1}]"));
		assertEquals("", ui(() -> text.getSelectionText()));
	}

	@Test
	public void stopEndsTheSpeechAndRepeatSpeaksItAgain() throws Exception {
		int before = speech().length;
		run(() -> voices.speak("one two three four five six seven eight nine ten"));
		waitFor(() -> speech().length == before + 1);
		Thread.sleep(500);
		run(() -> menu("Speech", "Stop"));
		// The pause lets the stop take effect; the newest file must then keep the same length for
		// 700 ms more.
		Thread.sleep(300);
		File stopped = newest();
		long length = stopped.length();
		Thread.sleep(700);
		assertEquals(length, stopped.length());
		run(() -> menu("Speech", "Repeat"));
		// Repeat must give one more file, and that file must grow longer than the stopped one.
		waitFor(() -> speech().length == before + 2 && newest().length() > length);
	}

	/**
	 * Takes the last entry of speech(), so it relies on recorded listing files in the order they
	 * were made.
	 */
	static File newest() {
		return speech()[speech().length - 1];
	}

	@Test
	public void theChosenVoiceSpeaks() throws Exception {
		// The first voice id beginning with French is chosen; get throws if there is none.
		String other = Arrays.stream(voices.getVoicesIds()).filter(id -> id.startsWith("French")).findFirst().get();
		run(() -> {
			voices.setSelectedVoice(other);
			voices.speak("bonjour");
		});
		assertEquals(other, ui(() -> voices.getDefaultVoice()));
	}
}
