package ch.fst.hector.speech;

import ch.fst.hector.event.EventsManager;
import ch.fst.hector.event.data.SelectionData;
import ch.fst.hector.event.data.SpeakData;
import ch.fst.hector.speech.exceptions.SpeechException;

import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;

/**
 * The class dealing with the voice synthesizer.
 */
public abstract class SpeakingThread extends Thread {
	/**
	 * Names of this thread's members are logged under this category.
	 */
	static Logger logger = Logger.getLogger(SpeakingThread.class);

	/**
	 * Shared with the owning VoicesManager, which puts texts here; run takes one text at a time in
	 * arrival order.
	 */
	protected LinkedBlockingQueue<String> speakingQueue;
	protected volatile boolean speaking;
	private boolean useDefaults;
	private volatile boolean paused;

	private int speakingMode;

	/**
	 * Creates a speaking thread reading its texts from this queue
	 */
	public SpeakingThread(LinkedBlockingQueue<String> speakingQueue) {
		super("speakingThread");
		this.speakingQueue = speakingQueue;
	}

	/**
	 * Initialize the thread
	 */
	protected abstract void initializeThread();

	/**
	 * Gets the current voice identifier
	 * 
	 * @return The voice identifier
	 */
	public abstract String getCurrentVoice();

	/**
	 * Sets the current voice.
	 * 
	 * @param voiceId
	 */
	public abstract void setCurrentVoice(String voiceId);

	/**
	 * Starts speaking this text
	 * 
	 * @param text
	 */
	public abstract void doStartSpeaking(String text);

	/**
	 * Stops speaking current text
	 */
	public abstract void doStopSpeaking();

	/**
	 * Pause the speaking process
	 */
	public abstract void doPauseSpeaking();

	/**
	 * Resumes the speaking process
	 */
	public abstract void doResumeSpeaking();

	/**
	 * Waits for the text to be fully spoken
	 * 
	 * @throws InterruptedException
	 */
	public abstract void waitSpeakingEnd() throws InterruptedException;

	/**
	 * Resets the voice to default values
	 */
	public abstract void resetVoice();

	/**
	 * Tests if the synthesizer has been loaded
	 * 
	 * @return <code>true</code> if everything was correctly loaded
	 * @throws SpeechException
	 */
	public abstract boolean initialized() throws SpeechException;

	/**
	 * Background function of this thread
	 */
	public void run() {
		try {
			// The loop only ends through the InterruptedException caught below, raised while
			// blocked in take or waitSpeakingEnd; VoicesManager.desactivate relies on this to stop
			// the thread.
			while (true) {
				paused = false;

				// Runs once per text, before blocking on the queue, not once per thread.
				initializeThread();
				String text = speakingQueue.take();
				// Set once a text is taken, so isSpeaking reports false while the thread is idle
				// waiting for the next text.
				speaking = true;
				doStartSpeaking(text);
				waitSpeakingEnd();
				speaking = false;
			}
		} catch (InterruptedException ie) {
			logger.debug("Speaking thread has been interrupted.");
		}
	}

	/**
	 * Tests if this thread is speaking
	 * 
	 * @return <code>true</code> if it is speaking
	 */
	public boolean isSpeaking() {
		return speaking;
	}

	/**
	 * Stop speaking the current text
	 */
	public void stopSpeaking() {
		// Resumes before stopping. The paused flag is not cleared here; run resets it when the
		// next text starts.
		speaking = false;

		doResumeSpeaking();
		doStopSpeaking();
	}

	/**
	 * Pauses or resumes the current text
	 */
	public void toggleSpeech() {
		// Decides from the local paused flag, not from the synthesizer, so the flag flips even
		// when nothing is being spoken.
		if (paused) {
			doResumeSpeaking();
		} else {
			doPauseSpeaking();
		}

		paused = !paused;
	}

	/**
	 * Sets this synthesizer volume
	 * 
	 * @param volume
	 *            The volume <code>[0,100]</code>.
	 */
	public abstract void setVolume(int volume);

	/**
	 * Gets this synthesizer volume
	 * 
	 * @return volume
	 *            The volume <code>[0,100]</code>.
	 */
	public abstract int getVolume();

	/**
	 * Sets the voice rate
	 * 
	 * @param rate
	 *            The rate <code>[0,100]</code>.
	 */
	public abstract void setRate(int rate);

	/**
	 * Get the voice rate
	 * 
	 * @return The rate <code>[0,100]</code>.
	 */
	public abstract int getRate();

	/**
	 * Sets this synthesizer pitch (if it supports pitch)
	 * 
	 * @param pitch
	 *            The pitch <code>[0,100]</code>.
	 */
	public abstract void setPitch(int pitch);

	/**
	 * Gets this synthesizer pitch (if it supports pitch)
	 * 
	 * @return pitch
	 *            The pitch <code>[0,100]</code>.
	 */
	public abstract int getPitch();

	/**
	 * @return <code>true</code> if this voices manager uses default values for
	 *         this voice
	 */
	public boolean getUseDefaults() {
		return useDefaults;
	}

	/**
	 * Sets whether this voices manager will use default values for this voice
	 * or not.
	 * 
	 * @param useDefaults
	 *            A boolean
	 */
	public void setUseDefaults(boolean useDefaults) {
		// Turning defaults on resets the voice at once; turning them off keeps whatever values are
		// currently set.
		this.useDefaults = useDefaults;

		if (useDefaults) {
			resetVoice();
		}
	}

	/**
	 * Called on synthesizer finished to speak
	 */
	public void didFinishSpeaking() {
		// Selection events go out only for text-mode speech; the mode is set by setSpeakingMode
		// before each speak request.
		if (speakingMode == SpeakData.TEXT_TYPE) {
			EventsManager.sendEvent("voicesManager", new SelectionData(-1, -1));
		}
	}

	/**
	 * Called on synthesizer will speak word
	 */
	public void willSpeakWord(int position, int length) {
		if (speakingMode == SpeakData.TEXT_TYPE) {
			EventsManager.sendEvent("voicesManager", new SelectionData(position, length));
		}
	}

	public void setSpeakingMode(int mode) {
		speakingMode = mode;
	}
}
