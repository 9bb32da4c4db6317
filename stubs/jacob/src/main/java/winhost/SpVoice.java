package winhost;

import com.jacob.com.Dispatch;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sounddevice.WavFile;

/**
 * Stand-in of the Windows COM host: SAPI's SpVoice. It speaks through Debian's espeak-ng, word by
 * word, so that its status follows the word being spoken. The speech goes to WAV files,
 * speech-N.wav, in the folder named by the system property hector.speech.dir, else to
 * espeak-ng's own output.
 */
public class SpVoice {

	static final int DONE = 1, SPEAKING = 2;

	private static final int SPF_PURGEBEFORESPEAK = 2;

	private static final Pattern PITCH = Pattern.compile("<pitch absmiddle=\"(-?\\d+)\">");

	private static final AtomicInteger COUNT = new AtomicInteger();

	private static List<Token> voices;

	private Token voice;

	private int rate, volume = 100;

	private Speech speech;

	public SpVoice() {
		// Starts with espeak-ng's en-gb voice where one is listed, else the first listed voice,
		// rather than the system's default voice that SAPI starts with.
		for (Token token : voices())
			if (voice == null || token.language.equals("en-gb"))
				voice = token;
	}

	/**
	 * The voices that espeak-ng lists, described by their names.
	 */
	static synchronized List<Token> voices() {
		if (voices == null) {
			voices = new ArrayList<Token>();
			try {
				Process list = new ProcessBuilder("espeak-ng", "--voices").start();
				BufferedReader lines = new BufferedReader(new InputStreamReader(list.getInputStream(), "UTF-8"));
				lines.readLine();
				for (String line = lines.readLine(); line != null; line = lines.readLine()) {
					String[] columns = line.trim().split("\\s+");
					voices.add(new Token(columns[3].replace('_', ' '), columns[1]));
				}
			} catch (IOException ioe) {
				System.err.println("espeak-ng is not available: " + ioe);
			}
		}
		return voices;
	}

	public Dispatch getVoices() {
		return new Dispatch(new Tokens(voices()));
	}

	public Dispatch voice() {
		return new Dispatch(voice);
	}

	public void setVoice(Object token) {
		String description = Dispatch.call((Dispatch) token, "GetDescription").getString();
		for (Token known : voices())
			if (known.getDescription().equals(description))
				voice = known;
	}

	public int rate() {
		return rate;
	}

	public void setRate(int rate) {
		this.rate = Math.max(-10, Math.min(10, rate));
	}

	public int volume() {
		return volume;
	}

	public void setVolume(int volume) {
		this.volume = Math.max(0, Math.min(100, volume));
	}

	/**
	 * Speaks asynchronously; with the purge flag, or for an empty text, what is being spoken
	 * stops first.
	 */
	public synchronized int speak(String text, int flags) {
		// Speech always runs on its own thread and the call returns at once, whereas SAPI speaks
		// synchronously unless the async flag is set. The result is 1 each time instead of SAPI's
		// stream number.
		Speech previous = speech;
		if (previous != null && ((flags & SPF_PURGEBEFORESPEAK) != 0 || text.isEmpty()))
			previous.stopSpeech();
		if (!text.isEmpty()) {
			speech = new Speech(text, previous);
			speech.start();
		}
		return 1;
	}

	public void pause() {
		if (speech != null)
			speech.paused = true;
	}

	public void resume() {
		if (speech != null)
			speech.paused = false;
	}

	public Dispatch status() {
		return new Dispatch(new Status(speech));
	}

	/**
	 * A voice of the host.
	 */
	public static class Token {
		private final String description;

		final String language;

		Token(String description, String language) {
			this.description = description;
			this.language = language;
		}

		public String getDescription() {
			return description;
		}
	}

	/**
	 * The voices of the host.
	 */
	public static class Tokens {
		private final List<Token> tokens;

		Tokens(List<Token> tokens) {
			this.tokens = tokens;
		}

		public int count() {
			return tokens.size();
		}

		public Dispatch item(int index) {
			return new Dispatch(tokens.get(index));
		}
	}

	/**
	 * The state of the voice's speech.
	 */
	public static class Status {
		private final Speech speech;

		Status(Speech speech) {
			this.speech = speech;
		}

		public int runningState() {
			return speech != null && speech.isAlive() ? SPEAKING : DONE;
		}

		public int inputWordPosition() {
			return speech == null ? 0 : speech.position;
		}

		public int inputWordLength() {
			return speech == null ? 0 : speech.length;
		}
	}

	/**
	 * One text being spoken, word after word.
	 */
	class Speech extends Thread {
		private final String text;

		private final Speech previous;

		private final Token speechVoice = voice;

		private final int speechRate = rate, speechVolume = volume;

		volatile boolean paused, stopped;

		volatile int position, length;

		private Process process;

		Speech(String text, Speech previous) {
			super("stand-in speech");
			this.text = text;
			this.previous = previous;
		}

		synchronized void stopSpeech() {
			stopped = true;
			interrupt();
			if (process != null)
				process.destroy();
		}

		public void run() {
			try {
				if (previous != null)
					previous.join();
				// Only the first pitch tag counts, and it sets the pitch for the whole text,
				// whereas SAPI changes pitch only for the text the tag applies to. All other tags
				// are blanked and so ignored.
				Matcher pitchTag = PITCH.matcher(text);
				int pitch = pitchTag.find() ? Integer.parseInt(pitchTag.group(1)) : 0;
				// Tags are blanked, so that word positions are those of the text as given.
				StringBuilder words = new StringBuilder(text);
				Matcher tag = Pattern.compile("<[^>]*>").matcher(text);
				while (tag.find())
					for (int i = tag.start(); i < tag.end(); i++)
						words.setCharAt(i, ' ');
				String folder = System.getProperty("hector.speech.dir");
				WavFile wav = folder == null ? null : new WavFile(new File(folder, "speech-" + COUNT.incrementAndGet() + ".wav"), 1, 22050, 16);
				Matcher word = Pattern.compile("\\S+").matcher(words);
				while (!stopped && word.find()) {
					while (paused && !stopped)
						Thread.sleep(50);
					position = word.start();
					length = word.end() - word.start();
					speakWord(word.group(), pitch, wav);
				}
				if (wav != null)
					wav.close();
			} catch (InterruptedException ie) {
			} catch (IOException ioe) {
				System.err.println("Stand-in speech failed: " + ioe);
			}
		}

		private void speakWord(String word, int pitch, WavFile wav) throws IOException, InterruptedException {
			List<String> command = new ArrayList<String>();
			command.add("espeak-ng");
			if (speechVoice != null) {
				command.add("-v");
				command.add(speechVoice.language);
			}
			command.add("-s");
			command.add(String.valueOf(Math.round(175 * Math.pow(3, speechRate / 10.0))));
			command.add("-p");
			command.add(String.valueOf(Math.max(0, Math.min(99, 50 + pitch * 5 / 3))));
			command.add("-a");
			command.add(String.valueOf(speechVolume));
			if (wav != null)
				command.add("--stdout");
			command.add(word);
			synchronized (this) {
				if (stopped)
					return;
				process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
			}
			if (wav != null) {
				byte[] sound = process.getInputStream().readAllBytes();
				if (sound.length > 44)
					wav.append(sound, 44, sound.length - 44);
				// As long as a real engine takes to say it: 22050 samples of 2 bytes a second.
				Thread.sleep((sound.length - 44) * 1000L / 44100);
			} else {
				process.waitFor();
			}
		}
	}
}
