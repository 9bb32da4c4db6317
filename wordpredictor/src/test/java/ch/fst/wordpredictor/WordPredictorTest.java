/*
 * Starts the program with the text zone, word predictor and triggers manager modules. It checks
 * predictions through the words the predictor shows and through the user dictionary file, which is
 * read after the configuration center is opened and cancelled. Each test starts from an empty text
 * through clear.
 */
package ch.fst.wordpredictor;

import static ch.fst.hector.ProgramRun.*;
import static org.junit.Assert.*;

import ch.fst.hector.event.EventsManager;
import ch.fst.hector.module.GraphicalModule;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.junit.BeforeClass;
import org.junit.Test;

public class WordPredictorTest {

	static WordPredictor predictor;
	static GraphicalModule textZone;
	static Text text;

	@BeforeClass
	public static void startWithTheTextZoneAndTriggers() throws Exception {
		start("textZone", "wordPredictor", "triggersManager");
		predictor = (WordPredictor) module("wordPredictor");
		textZone = (GraphicalModule) module("textZone");
		text = ui(() -> (Text) textZone.getComposite().getChildren()[0]);
	}

	static void clear() throws Exception {
		run(() -> {
			EventsManager.sendActionEvent("deleteAllText");
			type(" ");
			EventsManager.sendActionEvent("deleteAllText");
		});
	}

	/**
	 * Collects the GraphicalWord stored as data on each child of the predictor's composite,
	 * leaving out empty ones, so the list holds only offered words, in child order.
	 */
	static List<GraphicalWord> words() throws Exception {
		return ui(() -> {
			List<GraphicalWord> words = new ArrayList<GraphicalWord>();
			for (Control child : predictor.getComposite().getChildren())
				if (!((GraphicalWord) child.getData()).isEmpty())
					words.add((GraphicalWord) child.getData());
			return words;
		});
	}

	static List<String> predicted() throws Exception {
		return ui(() -> words().stream().map(word -> word.getText()).toList());
	}

	/**
	 * Finds the offered word whose toString starts with value followed by @; get throws when none
	 * matches.
	 */
	static GraphicalWord shown(String value) throws Exception {
		return words().stream().filter(word -> word.toString().startsWith(value + "@")).findFirst().get();
	}

	/**
	 * Each line of user.txt starts with a word and a tab, which is what the tests below look for.
	 */
	static String userDictionary() throws Exception {
		run(() -> EventsManager.sendActionEvent("openConfigurationCenter"));
		run(() -> press(button(window("configuration").getWindowShell(), "Cancel")));
		return new String(Files.readAllBytes(new File(System.getProperty("user.home"),
				"Hector/default/dictionaries/user.txt").toPath()), "UTF-8");
	}

	@Test
	public void predictionsNarrowAsLettersAreTyped() throws Exception {
		clear();
		type("t");
		List<String> t = predicted();
		type("h");
		List<String> th = predicted();
		assertFalse(th.isEmpty());
		for (String word : th)
			assertTrue(word, word.startsWith("th"));
		// Typing h after t must change the list, and every word still offered must begin with th.
		assertNotEquals(t, th);
	}

	@Test
	public void aClickOnAWordCompletesItAndTheWordIsLearned() throws Exception {
		clear();
		type("hel, world");
		run(() -> {
			text.setSelection(3);
			// write(char) is called by reflection on the GraphicalModule-typed field, writing char
			// 0 with the caret just after hel.
			textZone.getClass().getMethod("write", char.class).invoke(textZone, (char) 0);
		});
		click(shown("hello").getComposite(), 1);
		waitFor(() -> text.getText().startsWith("hello"));
		// The completion replaces hel with hello and a space, leaving the comma in place: "hel,
		// world" becomes "hello , world".
		assertEquals("hello , world", ui(() -> text.getText()));
		String learned = userDictionary();
		// A newline is put in front so that every entry, the first included, is matched at a line
		// start; hello must be learned and the leftover lo must not.
		assertTrue(learned, ("\n" + learned).contains("\nhello\t"));
		assertFalse(learned, ("\n" + learned).contains("\nlo\t"));
	}

	@Test
	public void wordsUsedTwiceAreOfferedFirst() throws Exception {
		clear();
		type("zebra zebra ze");
		// zebra typed twice is stored with count 2.0 and then leads the predictions for ze.
		assertEquals("zebra", predicted().get(0));
		assertTrue(userDictionary().contains("zebra\t2.0"));
	}

	@Test
	public void afterTheUserDictionaryIsResetWordsAreOfferedAndLearned() throws Exception {
		clear();
		type("zebu zebu ");
		// After clearUserWords the dictionary no longer holds zebu, yet words typed afterwards
		// must still be learned and ranked, as koala shows.
		run(() -> predictor.clearUserWords());
		assertFalse(userDictionary().contains("zebu"));
		clear();
		type("koala koala ko");
		assertEquals("koala", predicted().get(0));
		assertTrue(userDictionary().contains("koala\t2.0"));
	}
}
