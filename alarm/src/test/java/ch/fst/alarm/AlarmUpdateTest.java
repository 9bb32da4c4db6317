/*
 * Checks the updater against a local update server process that offers a newer alarm module and
 * help. The server's address is read from its first output line and set as a system property
 * before the program starts. The module jar and the help version file, which the update replaces,
 * are read first and written back after the tests.
 */
package ch.fst.alarm;

import static ch.fst.hector.ProgramRun.*;
import static org.junit.Assert.*;

import ch.fst.hector.Hector;
import ch.fst.hector.Utils;
import ch.fst.hector.ui.help.HelpWindow;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The updater against the stand-in update server, which offers a newer alarm module and help.
 */
public class AlarmUpdateTest {

	static Process server;
	static Path jar = Paths.get("modules/alarm.jar"), helpVersion = Paths.get("help/version.txt");
	static byte[] builtJar, builtHelpVersion;

	@BeforeClass
	public static void startWithTheUpdateServer() throws Exception {
		builtJar = Files.readAllBytes(jar);
		builtHelpVersion = Files.readAllBytes(helpVersion);
		server = new ProcessBuilder("python3", "../../stubs/update/update_server.py", ".",
				new File(System.getProperty("user.home"), "../update").getPath(), "--port", "0").start();
		String serving = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		System.setProperty("hector.update.url", serving.substring(serving.indexOf("http://")));
		start("alarm");
	}

	@AfterClass
	public static void restoreTheBuild() throws Exception {
		server.destroy();
		Files.write(jar, builtJar);
		Files.write(helpVersion, builtHelpVersion);
	}

	@Test
	public void theUpdaterShowsAndInstallsTheNewerModuleAndHelp() throws Exception {
		// A damaged updater file fails the check, which goes on at the next start
		Path updater = Paths.get(System.getProperty("user.home"), "../update/updater.xml");
		byte[] served = Files.readAllBytes(updater);
		// An unclosed root element makes the check fail; the served content is written back right
		// after, so the Updater window sees the real offer.
		Files.write(updater, "<updater>".getBytes());
		run(() -> Hector.updatesManager.checkUpdates(true));
		Files.write(updater, served);
		// Started before the window opens, so that any localization key the updater looks up in
		// vain is caught.
		List<String> missing = missingKeys();
		run(() -> menu("Help", "Updater"));
		waitFor(() -> isShown("updater"));
		assertEquals(1, Hector.updatesManager.modulesUpdatableCount());
		// Update opens a message box, which is answered with its default button; afterwards the
		// window is gone and both the module and the help report the offered version.
		answered(() -> press(button(window("updater").getWindowShell(), "Update")));
		assertEquals("[]", missing.toString());
		assertFalse(ui(() -> isShown("updater")));
		assertEquals("1.0.1", Hector.modulesManager.getModuleVersion("alarm"));
		assertEquals("1.0.1", HelpWindow.helpVersion());
		// Parsing throws if the dump is not well-formed XML, which fails the test.
		DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(Hector.updatesManager.xmlDump().getBytes("UTF-8")));
	}

	@Test
	public void anArchiveIsExtractedIntoFoldersItDoesNotList() throws Exception {
		File archive = new File(System.getProperty("user.home"), "nested.zip");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive));
		// The zip holds no entries for help or help/new, so unzip must create those folders
		// itself.
		zip.putNextEntry(new ZipEntry("help/new/page.html"));
		zip.write("<html/>".getBytes());
		zip.close();
		File destination = new File(System.getProperty("user.home"), "unzipped");
		Utils.unzip(archive, destination);
		assertTrue(new File(destination, "help/new/page.html").isFile());
	}
}
