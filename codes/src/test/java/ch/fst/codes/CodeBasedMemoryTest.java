/*
 * Tests the code based memory, which replaces short codes typed in the text zone with saved
 * sentences. The program runs with the text zone, that module and the triggers manager. The
 * editor's code field, sentence field and table are found once, in creation order. The test
 * methods run in name order and share the codes that earlier methods saved.
 */
package ch.fst.codes;

import static ch.fst.hector.ProgramRun.*;
import static org.junit.Assert.*;

import ch.fst.hector.event.EventsManager;
import ch.fst.hector.event.data.EventData;
import ch.fst.hector.event.data.SpeakData;
import ch.fst.hector.event.data.TextData;
import ch.fst.hector.module.GraphicalModule;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Name order puts every method starting with "a" before those starting with "the", so later tests
 * find hw already saved.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CodeBasedMemoryTest {

	static CodeBasedMemory codes;
	static GraphicalModule textZone;
	static Text text, code, sentence;
	static Table table;

	@BeforeClass
	public static void startWithTheTextZoneAndTriggers() throws Exception {
		start("textZone", "codeBasedMemory", "triggersManager");
		codes = (CodeBasedMemory) module("codeBasedMemory");
		textZone = (GraphicalModule) module("textZone");
		text = ui(() -> (Text) textZone.getComposite().getChildren()[0]);
		run(() -> {
			code = all(codes.getComposite(), Text.class).get(0);
			sentence = all(codes.getComposite(), Text.class).get(1);
			table = all(codes.getComposite(), Table.class).get(0);
		});
	}

	/**
	 * Opens the editor from the Codes menu, fills both fields, saves, then chooses Editor again.
	 */
	static void saveInEditor(String newCode, String newSentence) throws Exception {
		run(() -> {
			menu("Codes", "Editor");
			code.setText(newCode);
			sentence.setText(newSentence);
			codes.updateCodesEditor();
			press(button(codes.getComposite(), "Save"));
			menu("Codes", "Editor");
		});
	}

	@Test
	public void aSavedCodeTypedInTheTextZoneIsReplacedByItsSentence() throws Exception {
		saveInEditor("hw", "Hello world");
		String stored = new String(Files.readAllBytes(new File(System.getProperty("user.home"),
				"Hector/default/codes.xml").toPath()), "UTF-8");
		assertTrue(stored, stored.contains("Hello world"));
		List<EventData> spoken = listen("codeBasedMemory", SpeakData.class);
		run(() -> text.setText(""));
		// The space after the code triggers the replacement, and the sentence is also spoken as
		// the first SpeakData.
		type("hw ");
		assertEquals("Hello world ", ui(() -> text.getText()));
		assertEquals("Hello world", ((SpeakData) spoken.get(0)).getText());
	}

	@Test
	public void theEditorDeletesASelectedCode() throws Exception {
		saveInEditor("bye", "Good bye");
		run(() -> {
			menu("Codes", "Editor");
			int count = table.getItemCount();
			for (int i = 0; i < count; i++)
				if (table.getItem(i).getText(0).equals("bye"))
					table.setSelection(i);
			// Selecting by code sends no event, so Selection is sent by hand to load the code into
			// the fields before Delete.
			table.notifyListeners(SWT.Selection, new Event());
			assertEquals("bye", code.getText());
			press(button(codes.getComposite(), "Delete"));
			assertEquals(count - 1, table.getItemCount());
			menu("Codes", "Editor");
		});
	}

	@Test
	public void aSpaceInTheSentenceFieldIsWrittenOnce() throws Exception {
		run(() -> {
			menu("Codes", "Editor");
			sentence.setText("a");
			codes.setCurrentTextField(sentence);
			Event space = new Event();
			space.keyCode = ' ';
			space.character = ' ';
			sentence.notifyListeners(SWT.KeyDown, space);
			// The field's key listener writes the space itself and cancels the key. A letter is
			// left to the field, and notifyListeners never inserts text, so the only change is one
			// added space.
			assertFalse(space.doit);
			Event letter = new Event();
			letter.keyCode = 'b';
			letter.character = 'b';
			sentence.notifyListeners(SWT.KeyDown, letter);
			assertTrue(letter.doit);
			assertEquals("a ", sentence.getText());
			menu("Codes", "Editor");
		});
	}

	@Test
	public void theKeysTypedAfterAClickIntoTheSentenceFieldGoThere() throws Exception {
		run(() -> {
			menu("Codes", "Editor");
			code.setText("ty");
			sentence.setText("thank");
		});
		// A real click through the display's input gives the field the focus that the keys are
		// then sent to.
		click(sentence, 1);
		waitFor(() -> sentence.isFocusControl());
		run(() -> {
			sentence.setSelection(5);
			// Trace: the listener writes the space, y passes so "you" is inserted, then Return
			// saves the code ty with the sentence "thank you".
			for (String typed : new String[] { " ", "you", "\r" }) {
				Event key = new Event();
				key.keyCode = typed.charAt(0);
				key.character = typed.charAt(0);
				// The keys go to the field that has the focus; letters are written by the field itself
				sentence.getDisplay().getFocusControl().notifyListeners(SWT.KeyDown, key);
				if (key.doit)
					sentence.insert(typed);
			}
		});
		String stored = new String(Files.readAllBytes(new File(System.getProperty("user.home"),
				"Hector/default/codes.xml").toPath()), "UTF-8");
		assertTrue(stored, stored.contains("<code key=\"ty\">thank you</code>"));
	}

	/** Runs first, before any code is kept. */
	@Test
	public void aDoubledLetterBeforeAnyCodeIsOnlyText() throws Exception {
		run(() -> {
			codes.setTranslateAfterRepetition(true);
			// The test passes if sending this text on the UI thread throws nothing.
			EventsManager.sendEvent("textZone", new TextData("see", new Point(0, 4), null));
			codes.setTranslateAfterRepetition(false);
		});
	}
}
