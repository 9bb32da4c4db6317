package ch.fst.hector.sound;

import ch.fst.hector.Utils;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.apache.log4j.Logger;

/**
 * Plays sound resources on its own thread. Use <code>asyncPlaySound</code> to
 * queue a sound for playing.<br/>
 * <br/>
 * 
 * Volume of currently played sound can be adjusted using <code>setVolume</code>
 * .<br/>
 * <br/>
 * 
 * If a sound file is set to loop, caller needs to stop it manually using
 * <code>stopSoundPlayer</code>.
 */
public class SoundPlayer extends Thread {
	static Logger logger = Logger.getLogger(SoundPlayer.class);

	/**
	 * With 10, each read and write moves one tenth of a second of audio.
	 */
	private static int BUFFER_FRACTION = 10;

	private boolean playing;
	private boolean looping;
	private LinkedBlockingQueue<SoundResource> soundsQueue = new LinkedBlockingQueue<SoundResource>();
	private int volume;
	private SourceDataLine line;
	private byte[] buffer;

	/**
	 * The thread starts as soon as the player is built and waits on the queue.
	 */
	public SoundPlayer() {
		super("soundPlayerThread");
		start();
	}

	@Override
	public void run() {
		try {
			while (true) {
				// take() blocks until a sound is queued, so sounds play one at a time in queue
				// order.
				playSound(soundsQueue.take());
			}
		} catch (InterruptedException ie) {
			logger.debug("The playing thread was interrupted.");
		}
	}

	private void playSound(SoundResource sound) {
		try {
			initializeLine(sound);

			// Each pass reopens the stream from the start. A looping sound repeats until looping
			// is cleared or the thread is interrupted.
			do {

				playing = true;
				AudioInputStream audioInputStream = getAudioInputStream(sound);
				int bytesRead = 0;
				// playing can be cleared from another thread. Since it is checked per chunk, a
				// stop takes effect within about one buffer.
				while (!interrupted() && isPlaying()) {
					changeVolume();
					bytesRead = audioInputStream.read(buffer, 0, buffer.length);
					if (bytesRead > 0) {
						line.write(buffer, 0, bytesRead);
					} else {
						playing = false;
					}
				}
			} while (!interrupted() && (isLooping() || isPlaying()));
		} catch (IOException ioe) {
			Utils.logError(logger, ioe);
		} catch (UnsupportedAudioFileException uafe) {
			Utils.logError(logger, uafe);
		} catch (LineUnavailableException lue) {
			Utils.logError(logger, lue);
		}
		// Queued audio is drained before the line stops and is closed.
		closeLine();
	}

	/**
	 * For example, 44100 frames/s × 4 bytes / 10 = 17640 bytes.
	 */
	private int getSoundBufferSize(AudioFormat audioFormat) {
		float frameRate = audioFormat.getFrameRate(); // number of frames per
														// second
		int frameSize = audioFormat.getFrameSize(); // number of bytes in each
													// frame

		// Number of bytes necessary to play 1/BUFFER_FRACTION of a second of sound
		return (int) (frameRate * frameSize / BUFFER_FRACTION);
	}

	private void initializeLine(SoundResource sound) throws UnsupportedAudioFileException,
			IOException, LineUnavailableException {
		if (logger.isDebugEnabled()) {
			logger.debug("Initializing sound line.");
		}

		looping = sound.getLoop();
		// The stream is opened here only to read the format; playback reopens it.
		AudioFormat audioFormat = getAudioInputStream(sound).getFormat();
		DataLine.Info soundInfo = new DataLine.Info(SourceDataLine.class, audioFormat);

		if (!AudioSystem.isLineSupported(soundInfo)) {
			throw new LineUnavailableException("Unsupported line: " + soundInfo);
		} else {
			// Initialize buffer according to sound format.
			buffer = new byte[getSoundBufferSize(audioFormat)];
			// Open a source data line, and start the sound.
			line = (SourceDataLine) AudioSystem.getLine(soundInfo);
			// The line's internal buffer matches the read buffer size.
			line.open(audioFormat, buffer.length);
			line.start();
		}
	}

	private void closeLine() {
		if (logger.isDebugEnabled()) {
			logger.debug("Closing sound line.");
		}

		// No line is open when the sound could not be played.
		if (line != null) {
			line.drain();
			line.stop();
			line.close();
			line = null;
		}
		playing = false;
	}

	private void changeVolume() {
		FloatControl volumeControl = (FloatControl) line.getControl(FloatControl.Type.MASTER_GAIN);

		if (volume >= 0) {
			// This is 20·log10(volume/100): 100 gives 0 dB, 50 about -6 dB, and 10 gives -20 dB.
			// Volume 0 gives the control's minimum.
			float dB = volume > 0 ? (float) (Math.log(volume / 100.0f) / Math.log(10.0) * 20.0) : volumeControl.getMinimum();
			// Only the whole-decibel parts are compared, so tiny differences do not reset the gain
			// on every chunk.
			if ((int) dB != (int) volumeControl.getValue()) {
				if (logger.isDebugEnabled()) {
					logger.debug("New volume: " + dB + " dB (" + volume + ")");
				}
				volumeControl.setValue(dB);
			}
		}
	}

	// The resource is reopened each time it is played.

	private AudioInputStream getAudioInputStream(SoundResource sound)
			throws UnsupportedAudioFileException, IOException {

		// Closing the cached stream forces getInputStream to start again at the first byte.
		sound.release();
		if (logger.isDebugEnabled()) {
			logger.debug("Reset sound input stream for sound: " + sound);
		}

		return AudioSystem.getAudioInputStream(sound.getInputStream());
	}

	public boolean isPlaying() {
		return playing;
	}

	public boolean isLooping() {
		return looping;
	}

	/**
	 * Sets new volume (from 0 to 100) for the current sound being played.
	 * 
	 * @param volume
	 */
	public void setVolume(int volume) {
		this.volume = volume;
	}

	private void resetPlayer() {
		playing = false;
		looping = false;
	}

	/**
	 * Missing, empty or directory resources are refused before queueing. resetPlayer ends the
	 * current sound, including a looping one, after its current chunk.
	 */
	public void asyncPlaySound(SoundResource resourceToPlay) throws SoundNotFoundException {
		if (resourceToPlay.isFile() && !resourceToPlay.isEmpty()) {
			try {
				resetPlayer();
				soundsQueue.put(resourceToPlay);
			} catch (InterruptedException ie) {
				Utils.logError(logger,
						"An interrupted exception occurred while contacting sound playing thread.",
						ie);
			}
		} else {
			throw new SoundNotFoundException(resourceToPlay.getPath());
		}
	}

	public void stopSoundPlayer() {
		// The current sound stops, but queued sounds still play afterwards.
		resetPlayer();
	}

}
