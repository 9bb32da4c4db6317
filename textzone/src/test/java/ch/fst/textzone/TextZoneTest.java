/*
 * Starts the program with the text zone module and drives that module's SWT text field through
 * ProgramRun's helpers: menus, action events and received edit events. The tests check the text,
 * caret and selection, the events sent to be spoken, the saved text file and printed output. Each
 * test starts by typing its own text through type, which empties the field first.
 */
package ch.fst.textzone;

import static ch.fst.hector.ProgramRun.*;
import static org.junit.Assert.*;

import ch.fst.hector.event.EventsManager;
import ch.fst.hector.event.data.EditData;
import ch.fst.hector.event.data.EventData;
import ch.fst.hector.event.data.SpeakData;
import ch.fst.hector.event.data.TextData;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Text;
import org.junit.BeforeClass;
import org.junit.Test;

public class TextZoneTest {

	static TextZone textZone;
	static Text text;

	@BeforeClass
	public static void startWithTheTextZone() throws Exception {
		start("textZone");
		textZone = (TextZone) module("textZone");
		// The text zone's composite holds the Text widget as its first child; the tests read and
		// set that widget directly.
		text = ui(() -> (Text) textZone.getComposite().getChildren()[0]);
	}

	/**
	 * Empties the field, then gives the whole string to the module's write, so the module handles
	 * it as typed input and not as a plain setText.
	 */
	static void type(String typed) throws Exception {
		run(() -> {
			text.setText("");
			textZone.write(typed);
		});
	}

	/**
	 * Chooses the menu item by its path and returns the field's text from the same ui call.
	 */
	static String edit(String... menu) throws Exception {
		return ui(() -> {
			menu(menu);
			return text.getText();
		});
	}

	@Test
	public void theEditMenuEditsTheTypedText() throws Exception {
		type("Hello big world. Second one");
		assertEquals("Hello big world. Second ", edit("Edit", "Delete the last word"));
		assertEquals("Hello big world.", edit("Edit", "Delete the last sentence"));
		// Undo reverts only the last deletion, the sentence one, bringing back the text left by
		// the word deletion.
		assertEquals("Hello big world. Second ", edit("Edit", "Undo"));
		edit("Edit", "Go to the beginning");
		assertEquals(0, (int) ui(() -> text.getCaretPosition()));
		edit("Edit", "Go to the end");
		// 24 is the length of "Hello big world. Second ", so the caret sits after the trailing
		// space; the next Delete removes that space, leaving 23 characters for Select all.
		assertEquals(24, (int) ui(() -> text.getCaretPosition()));
		assertEquals("Hello big world. Second", edit("Edit", "Delete"));
		edit("Edit", "Select all");
		assertEquals(23, (int) ui(() -> text.getSelectionCount()));
		assertEquals("", edit("Edit", "Cut"));
		assertEquals("Hello big world. Second", edit("Edit", "Paste"));
		assertEquals("", edit("Edit", "Delete all"));
	}

	@Test
	public void wordsAndSentencesAreSentToBeSpokenAsTyped() throws Exception {
		List<EventData> spoken = listen("textZone", SpeakData.class);
		// With reading by sentence, each finished word is spoken and then, at the full stop, the
		// whole sentence, which gives Good, day and Good day.
		run(() -> EventsManager.sendActionEvent("readBySentence"));
		type("Good day.");
		assertEquals("[Good, day, Good day.]", spoken.stream().map(d -> ((SpeakData) d).getText()).toList().toString());
	}

	@Test
	public void theKeyboardsArrowReportsTheWordItMovesTo() throws Exception {
		type("ab cd");
		run(() -> text.setSelection(3));
		// Listening starts only after the caret is placed at 3, just after "ab ", so the awaited
		// TextData comes from the arrow move; only the last TextData sent must be "ab".
		List<EventData> sent = listen("textZone", TextData.class);
		run(() -> textZone.receive("virtualKeyboard", new EditData("arrow-left")));
		waitFor(() -> !sent.isEmpty() && ((TextData) sent.get(sent.size() - 1)).getText().equals("ab"));
	}

	@Test
	public void theTextAndItsSelectionAreSavedAndComeBack() throws Exception {
		type("Kept text");
		run(() -> {
			text.setSelection(0, 4);
			// Opening the configuration center writes the text to Hector/default/SavedText.txt in
			// the home folder, which is read next.
			EventsManager.sendActionEvent("openConfigurationCenter");
		});
		File saved = new File(System.getProperty("user.home"), "Hector/default/SavedText.txt");
		assertEquals("Kept text", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
		run(() -> {
			// The field is emptied so that Cancel on the configuration window must bring back both
			// the text and the selection from 0 to 4.
			text.setText("");
			press(button(window("configuration").getWindowShell(), "Cancel"));
		});
		assertEquals("Kept text", ui(() -> text.getText()));
		assertEquals(new Point(0, 4), ui(() -> text.getSelection()));
	}

	@Test
	public void printWritesTheTextToTheChosenPrinter() throws Exception {
		File output = new File("output.pdf");
		// The old file is deleted first so that the wait below sees only this print's file grow.
		output.delete();
		type("Printed words");
		run(() -> {
			// The first printer the system lists is chosen; the test expects its output in
			// output.pdf in the working folder.
			PrinterData printer = Printer.getPrinterList()[0];
			textZone.getConfiguration().setPrinterName(printer.name);
			textZone.getConfiguration().setPrinterDriver(printer.driver);
			menu("File", "Print");
		});
		waitFor(() -> output.length() > 0);
		// A file that is not empty may still be incomplete, so half a second more passes before
		// pdftotext reads it.
		Thread.sleep(500);
		Process pdftotext = new ProcessBuilder("pdftotext", output.getPath(), "-").start();
		assertTrue(new String(pdftotext.getInputStream().readAllBytes(), "UTF-8").contains("Printed words"));
	}
}
