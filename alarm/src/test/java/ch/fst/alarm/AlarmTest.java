/*
 * Drives the alarm module in a running program whose profile holds only that module, and checks
 * what the sound device records. Each sound played becomes a numbered WAV file, so the newest
 * recording is the last entry of sounds(). The tests cover the menu's looping start and stop, the
 * configuration tab's sound, volume, reset and enable controls, the tab menu of the configuration
 * center, and the player's volume.
 */
package ch.fst.alarm;

import static ch.fst.hector.ProgramRun.*;
import static org.junit.Assert.*;

import ch.fst.hector.event.EventsManager;
import ch.fst.hector.sound.SoundPlayer;
import ch.fst.hector.sound.SoundResource;
import ch.fst.hector.ui.configuration.ConfigurationCenter;
import ch.fst.hector.ui.configuration.ConfigurationTab;

import java.io.File;
import java.lang.reflect.Method;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.TabFolder;
import org.junit.BeforeClass;
import org.junit.Test;

public class AlarmTest {

	static Alarm alarm;

	@BeforeClass
	public static void startWithTheAlarm() throws Exception {
		start("alarm");
		alarm = (Alarm) module("alarm");
	}

	@Test
	public void theMenuStartsALoopingSoundUntilStop() throws Exception {
		// Counted first so that exactly one new recording can be asserted after the start.
		int before = sounds().length;
		run(() -> menu("Alarm", "Start"));
		Thread.sleep(1500);
		File[] sounds = sounds();
		assertEquals(before + 1, sounds.length);
		// Being the newest file, the last one is the alarm's recording; the 44 added below are the
		// header bytes that peak skips.
		File alarmSound = sounds[sounds.length - 1];
		// bell.wav lasts half a second: a longer recording is looping
		assertTrue(alarmSound.length() > 44 + 8000 * 2);
		assertTrue(peak(alarmSound) > 5000);
		run(() -> menu("Alarm", "Stop"));
		Thread.sleep(500);
		// The length is read twice, half a second apart, after Stop: an unchanged length shows
		// that nothing more is being written.
		long stopped = alarmSound.length();
		Thread.sleep(500);
		assertEquals(stopped, alarmSound.length());
	}

	@Test
	public void theTabTestsTheSoundAtItsVolumeResetsAndEnablesTheModule() throws Exception {
		run(() -> EventsManager.sendActionEvent("openConfigurationCenter"));
		ConfigurationTab tab = alarm.getConfigurationTab();
		Composite page = ui(() -> {
			tab.showTab();
			return (Composite) tab.getTabItem().getControl();
		});
		Scale volume = ui(() -> all(page, Scale.class).get(0));
		run(() -> {
			Combo sound = all(page, Combo.class).get(0);
			sound.setText("siren.wav");
			// Setting a value by code sends no Selection event, so the event is sent by hand for
			// the tab to take the new sound and volume.
			sound.notifyListeners(SWT.Selection, new Event());
			volume.setSelection(25);
			volume.notifyListeners(SWT.Selection, new Event());
			press(button(page, "Test"));
		});
		Thread.sleep(1500);
		run(() -> press(button(page, "Stop the test")));
		File[] sounds = sounds();
		// At volume 25 the peak should sit near half of the 5000 to 7000 range that the last test
		// sees at volume 50.
		int quarter = peak(sounds[sounds.length - 1]);
		assertTrue("peak " + quarter, quarter > 2500 && quarter < 3500);
		// What Reset does once its question is answered with Yes
		Method resetConfig = ConfigurationTab.class.getDeclaredMethod("resetConfig");
		// resetConfig is private, so reflection calls it directly and no confirmation box opens.
		resetConfig.setAccessible(true);
		run(() -> resetConfig.invoke(tab));
		// 80 is the volume that the reset configuration restores.
		assertEquals(80, (int) ui(() -> volume.getSelection()));
		// Enabled is a toggle: the first press deactivates the module and the second activates it
		// again.
		run(() -> press(button(page, "Enabled")));
		assertFalse(alarm.isActive());
		run(() -> press(button(page, "Enabled")));
		assertTrue(alarm.isActive());
		run(() -> press(button(window("configuration").getWindowShell(), "Cancel")));
	}

	@Test
	public void theTabChosenFromTheTabsMenuShowsItsPageAtOnce() throws Exception {
		run(() -> {
			EventsManager.sendActionEvent("openConfigurationCenter");
			ConfigurationTab tab = alarm.getConfigurationTab();
			TabFolder folder = ((ConfigurationCenter) window("configuration")).getTabFolder();
			// Each item of the folder's menu carries its tab as data; choosing the alarm's item
			// must lay its page out at once, filling the folder's client area.
			for (MenuItem item : folder.getMenu().getItems())
				if (item.getData() == tab)
					item.notifyListeners(SWT.Selection, new Event());
			Rectangle page = tab.getTabItem().getControl().getBounds();
			assertEquals(folder.getClientArea(), page);
			assertTrue(page.toString(), page.width > 100);
			press(button(window("configuration").getWindowShell(), "Cancel"));
		});
	}

	@Test
	public void volumeZeroIsSilentAndThePlayerGoesOn() throws Exception {
		SoundPlayer player = new SoundPlayer();
		// A file that is no sound is passed over
		player.asyncPlaySound(new SoundResource("modules/alarm.jar", "config/alarm.xml"));
		player.setVolume(0);
		player.asyncPlaySound(alarm.getSoundResource("bell.wav"));
		Thread.sleep(1000);
		player.setVolume(50);
		player.asyncPlaySound(alarm.getSoundResource("bell.wav"));
		Thread.sleep(1000);
		File[] sounds = sounds();
		// The file that is no sound gives no recording, so the last two files are the bell at
		// volume 0, whose peak must stay below 100, and the bell at volume 50.
		assertTrue(peak(sounds[sounds.length - 2]) < 100);
		int half = peak(sounds[sounds.length - 1]);
		assertTrue("peak " + half, half > 5000 && half < 7000);
		// Each sound played closes its line
		for (File open : new File("/proc/self/fd").listFiles())
			for (int i = 1; i <= 2; i++)
				assertNotEquals(sounds[sounds.length - i].getCanonicalPath(), open.getCanonicalPath());
	}
}
