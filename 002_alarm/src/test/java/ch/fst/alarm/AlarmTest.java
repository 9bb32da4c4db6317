package ch.fst.alarm;

import static ch.fst.hector.ProgramRun.*;
import static org.junit.Assert.*;

import ch.fst.hector.sound.SoundPlayer;

import java.io.File;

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
		int before = sounds().length;
		run(() -> menu("Alarm", "Start"));
		Thread.sleep(1500);
		File[] sounds = sounds();
		assertEquals(before + 1, sounds.length);
		File alarmSound = sounds[sounds.length - 1];
		// bell.wav lasts half a second: a longer recording is looping
		assertTrue(alarmSound.length() > 44 + 8000 * 2);
		assertTrue(peak(alarmSound) > 5000);
		run(() -> menu("Alarm", "Stop"));
		Thread.sleep(500);
		long stopped = alarmSound.length();
		Thread.sleep(500);
		assertEquals(stopped, alarmSound.length());
	}

	@Test
	public void volumeZeroIsSilentAndThePlayerGoesOn() throws Exception {
		SoundPlayer player = new SoundPlayer();
		player.setVolume(0);
		player.asyncPlaySound(alarm.getSoundResource("bell.wav"));
		Thread.sleep(1000);
		player.setVolume(50);
		player.asyncPlaySound(alarm.getSoundResource("bell.wav"));
		Thread.sleep(1000);
		File[] sounds = sounds();
		assertTrue(peak(sounds[sounds.length - 2]) < 100);
		int half = peak(sounds[sounds.length - 1]);
		assertTrue("peak " + half, half > 5000 && half < 7000);
	}
}
