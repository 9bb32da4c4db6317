/*
 * Each open starts the next numbered WAV file; each write copies the bytes, scales them by the
 * master gain, appends them and sleeps for their play time, 1000 ms for 88200 bytes at 44100
 * frames of 2 bytes.
 */
package sounddevice;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

/**
 * Stand-in sound device's line: each opening starts a new WAV file, sound-N.wav, in the folder
 * named by hector.sound.dir (else the temporary folder). Written samples take the master gain
 * and are paced as a real line plays them.
 */
public class FileSourceDataLine implements SourceDataLine {

	private static final AtomicInteger COUNT = new AtomicInteger();

	private final DataLine.Info info;

	private final FloatControl gain = new FloatControl(FloatControl.Type.MASTER_GAIN, -80f, 6f, 0.1f, -1, 0f, "dB") {
	};

	private AudioFormat format;

	private int bufferSize;

	private WavFile file;

	private boolean running;

	FileSourceDataLine(DataLine.Info info) {
		this.info = info;
	}

	public void open(AudioFormat format, int bufferSize) throws LineUnavailableException {
		this.format = format;
		this.bufferSize = bufferSize;
		String folder = System.getProperty("hector.sound.dir", System.getProperty("java.io.tmpdir"));
		try {
			file = new WavFile(new File(folder, "sound-" + COUNT.incrementAndGet() + ".wav"), format.getChannels(),
					(int) format.getSampleRate(), format.getSampleSizeInBits());
		} catch (IOException ioe) {
			throw (LineUnavailableException) new LineUnavailableException(ioe.getMessage()).initCause(ioe);
		}
	}

	public void open(AudioFormat format) throws LineUnavailableException {
		open(format, (int) (format.getFrameRate() * format.getFrameSize()));
	}

	public void open() throws LineUnavailableException {
		throw new LineUnavailableException("A format is needed");
	}

	public int write(byte[] data, int offset, int length) {
		byte[] samples = new byte[length];
		System.arraycopy(data, offset, samples, 0, length);
		applyGain(samples);
		try {
			file.append(samples, 0, length);
			Thread.sleep((long) (1000.0 * length / (format.getFrameRate() * format.getFrameSize())));
		} catch (IOException ioe) {
			return 0;
		} catch (InterruptedException ie) {
			Thread.currentThread().interrupt();
		}
		return length;
	}

	private void applyGain(byte[] samples) {
		double factor = Math.pow(10, gain.getValue() / 20.0);
		if (format.getSampleSizeInBits() == 16 && !format.isBigEndian()) {
			for (int i = 0; i + 1 < samples.length; i += 2) {
				int sample = (short) ((samples[i] & 0xff) | (samples[i + 1] << 8));
				int scaled = (int) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(sample * factor)));
				samples[i] = (byte) scaled;
				samples[i + 1] = (byte) (scaled >> 8);
			}
		} else if (format.getSampleSizeInBits() == 8) {
			for (int i = 0; i < samples.length; i++) {
				int sample = (samples[i] & 0xff) - 128;
				samples[i] = (byte) (Math.max(-128, Math.min(127, Math.round(sample * factor))) + 128);
			}
		}
	}

	public void close() {
		try {
			if (file != null)
				file.close();
		} catch (IOException ioe) {
		}
		file = null;
	}

	public boolean isOpen() {
		return file != null;
	}

	public void drain() {
	}

	public void flush() {
	}

	public void start() {
		running = true;
	}

	public void stop() {
		running = false;
	}

	public boolean isRunning() {
		return running;
	}

	public boolean isActive() {
		return running;
	}

	public AudioFormat getFormat() {
		return format;
	}

	public int getBufferSize() {
		return bufferSize;
	}

	/**
	 * This always reports the whole buffer as free, unlike a real line, where free space shrinks
	 * while written data waits to play.
	 */
	public int available() {
		return bufferSize;
	}

	public int getFramePosition() {
		return (int) getLongFramePosition();
	}

	public long getLongFramePosition() {
		return file == null ? 0 : file.length() / format.getFrameSize();
	}

	public long getMicrosecondPosition() {
		return format == null ? 0 : (long) (getLongFramePosition() * 1000000L / format.getFrameRate());
	}

	public float getLevel() {
		return AudioSystem.NOT_SPECIFIED;
	}

	public DataLine.Info getLineInfo() {
		return info;
	}

	public Control[] getControls() {
		return new Control[] { gain };
	}

	public boolean isControlSupported(Control.Type control) {
		return FloatControl.Type.MASTER_GAIN.equals(control);
	}

	public Control getControl(Control.Type control) {
		if (!isControlSupported(control))
			throw new IllegalArgumentException("Unsupported control: " + control);
		return gain;
	}

	/**
	 * Listeners are dropped, so no OPEN, START or STOP events reach them, unlike a real line.
	 */
	public void addLineListener(LineListener listener) {
	}

	public void removeLineListener(LineListener listener) {
	}
}
