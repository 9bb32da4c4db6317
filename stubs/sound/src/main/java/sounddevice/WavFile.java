/*
 * Writes a 44-byte little-endian PCM WAV header, then appends samples after it and rewrites the
 * header's sizes after each append.
 */
package sounddevice;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Part of the stand-in devices: a PCM WAV file that grows as samples are appended, its header
 * kept up to date after each append.
 */
public class WavFile {

	private final RandomAccessFile file;

	private final int channels, rate, bits;

	private long written;

	public WavFile(File path, int channels, int rate, int bits) throws IOException {
		path.getAbsoluteFile().getParentFile().mkdirs();
		file = new RandomAccessFile(path, "rw");
		file.setLength(0);
		this.channels = channels;
		this.rate = rate;
		this.bits = bits;
		writeHeader();
	}

	private void writeHeader() throws IOException {
		int frameSize = channels * bits / 8;
		file.seek(0);
		file.writeBytes("RIFF");
		file.writeInt(Integer.reverseBytes((int) (36 + written)));
		file.writeBytes("WAVEfmt ");
		file.writeInt(Integer.reverseBytes(16));
		file.writeShort(Short.reverseBytes((short) 1));
		file.writeShort(Short.reverseBytes((short) channels));
		file.writeInt(Integer.reverseBytes(rate));
		file.writeInt(Integer.reverseBytes(rate * frameSize));
		file.writeShort(Short.reverseBytes((short) frameSize));
		file.writeShort(Short.reverseBytes((short) bits));
		file.writeBytes("data");
		file.writeInt(Integer.reverseBytes((int) written));
	}

	public void append(byte[] samples, int offset, int length) throws IOException {
		file.seek(44 + written);
		file.write(samples, offset, length);
		written += length;
		writeHeader();
	}

	public long length() {
		return written;
	}

	public void close() throws IOException {
		file.close();
	}
}
