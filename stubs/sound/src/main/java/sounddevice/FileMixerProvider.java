package sounddevice;

import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Stand-in for a sound card: provides the one mixer of the stand-in sound device, which writes
 * what is played to WAV files in the folder named by the system property hector.sound.dir.
 */
public class FileMixerProvider extends MixerProvider {

	private static final FileMixer MIXER = new FileMixer();

	public Mixer.Info[] getMixerInfo() {
		return new Mixer.Info[] { MIXER.getMixerInfo() };
	}

	public Mixer getMixer(Mixer.Info info) {
		if (info == null || info.equals(MIXER.getMixerInfo()))
			return MIXER;
		throw new IllegalArgumentException("Unknown mixer: " + info);
	}
}
