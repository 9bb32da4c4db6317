package ch.fst.hector.speech;

import ch.fst.hector.Utils;
import ch.fst.hector.config.exceptions.ConfigLoadingException;
import ch.fst.hector.event.EventsManager;
import ch.fst.hector.event.data.EventData;
import ch.fst.hector.event.data.SpeakData;
import ch.fst.hector.event.data.SynchronisationData;
import ch.fst.hector.module.NonGraphicalModule;
import ch.fst.hector.module.exceptions.ModuleActivationException;
import ch.fst.hector.module.exceptions.ModuleDesactivationException;
import ch.fst.hector.speech.exceptions.SpeechException;
import ch.fst.hector.speech.exceptions.UnknownVoiceException;
import ch.fst.hector.ui.menu.InternalMenuBar;
import ch.fst.hector.ui.window.WindowsManager;
import ch.fst.hector.ui.workspace.WorkSpace;

import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;

/**
 * Module that receives SpeakData events and feeds their texts through a queue to a SpeakingThread;
 * subclasses supply the actual synthesizer and its voices.
 */
public abstract class VoicesManager extends NonGraphicalModule {

	static Logger logger = Logger.getLogger(VoicesManager.class);

	private String selectedVoiceId;

	private String lastSpokenText;

	/**
	 * Starts true. The first speech error shows a dialog and clears it, so later errors are only
	 * logged until a voice is selected again.
	 */
	private boolean ready = true;

	protected SpeakingThread speakingThread;

	/**
	 * Created with the manager and handed to each thread made in activate. Its capacity is
	 * unbounded, so put does not wait for space.
	 */
	protected LinkedBlockingQueue<String> speakingQueue = new LinkedBlockingQueue<String>();

	/**
	 * Creates a new Voices manager
	 * 
	 * @param moduleFileName
	 *            the file name of the module
	 * @param language
	 *            the language of the module
	 */
	public VoicesManager(String moduleFileName, String language) {
		super(moduleFileName, language);
	}

	public VMConfig getConfiguration() {
		return (VMConfig) super.getConfiguration();
	}

	/**
	 * Loads the module prototype configuration
	 */
	public void loadModuleConfiguration() {
		VMConfig vmc = getConfiguration();

		// Select the voice
		selectedVoiceId = vmc.getVoiceId();
		// Specific configuration is loaded before the empty-id check, so getDefaultVoice is only
		// consulted afterwards.
		loadSpecificVoicesConfiguration();

		if (selectedVoiceId.isEmpty()) {
			selectedVoiceId = getDefaultVoice();
		}

		// speakingThread is created in activate; if this runs earlier, the resulting exception is
		// caught and logged below. Defaults are applied last, so when they are on, resetVoice
		// overrides the rate, pitch and volume just set.
		try {
			// Speech rate
			speakingThread.setRate(vmc.getRate());

			// Speech pitch
			speakingThread.setPitch(vmc.getPitch());

			// Speech volume
			speakingThread.setVolume(vmc.getVolume());

			// Use Defaults ?
			speakingThread.setUseDefaults(vmc.getUseDefaults());
		} catch (Throwable t) {
			logger.fatal("Error while loading speaking thread.", t);
		}
	}

	/**
	 * Stores the module prototype configuration
	 */
	public void storeModuleConfiguration() {
		VMConfig vmc = getConfiguration();
		vmc.setVoiceId(selectedVoiceId);
		storeSpecificVoicesConfiguration();

		// Values are read back from the thread, so what gets stored is the synthesizer's live
		// state.
		vmc.setUseDefaults(speakingThread.getUseDefaults());
		vmc.setRate(speakingThread.getRate());
		vmc.setPitch(speakingThread.getPitch());
		vmc.setVolume(speakingThread.getVolume());
	}

	public void receive(String senderName, EventData data) {
		if (data instanceof SpeakData) {
			try {
				SpeakData speakData = (SpeakData) data;

				// Empty texts are dropped. The mode is set before speaking so word highlighting
				// matches this text's type.
				if (speakData.getText().length() > 0) {
					speakingThread.setSpeakingMode(speakData.getType());
					speak(speakData.getText());
				}
			} catch (SpeechException se) {
				// Only the first error since the last successful voice selection gets a dialog.
				if (ready()) {
					WindowsManager.displayErrorBox(null, se);
					ready = false;
				} else {
					Utils.logError(logger, se);
				}
			}
		} else if (data instanceof SynchronisationData) {
			SynchronisationData sd = (SynchronisationData) data;

			// Only a prioritary synchronisation with state true stops current speech.
			if (sd.getPrioritary() && sd.getState()) {
				speakingThread.stopSpeaking();
			}
		}
	}

	public VMConfig newModuleConfig() throws ConfigLoadingException {
		return new VMConfig(getInternalName());
	}

	public String getActorName() {
		return "speech";
	}

	protected void registerModuleEvents() {
		// SpeakData is accepted from these three senders only.
		EventsManager.bindReceiver("textZone", this, SpeakData.class);
		EventsManager.bindReceiver("screenScanner", this, SpeakData.class);
		EventsManager.bindReceiver("codeBasedMemory", this, SpeakData.class);
	}

	protected void registerActions() {
		registerAction("repeatSpeech");
		registerAction("stopSpeaking");
		registerAction("toggleSpeaking");
	}

	/**
	 * Populates the internal menubar of Hector by inserting links to this
	 * workspace specific actions if necessary
	 * 
	 * @param menubar
	 *            the internal menubar
	 */
	public void populateMenuBar(InternalMenuBar menubar) {
		menubar.addMenuItemAfter("/edit", "/speech", getLocalizer(), SWT.NONE, "");
		menubar.addMenuItemInto("/speech", "/speech/repeatLast", getLocalizer(), 'R', "repeatSpeech");
		menubar.addMenuItemAfter("/speech/repeatLast", "/speech/stopSpeaking", getLocalizer(), 'S',
				"stopSpeaking");
		// The accelerator is the SWT shift mask added to the character code.
		menubar.addMenuItemWithSeparatorAfter("/speech/stopSpeaking", "/speech/readByChar", getLocalizer(), SWT.SHIFT
				+ 'C', "readByChar");
		menubar.addMenuItemAfter("/speech/readByChar", "/speech/readByWord", getLocalizer(), SWT.SHIFT + 'W',
				"readByWord");
		menubar.addMenuItemAfter("/speech/readByWord", "/speech/readBySentence", getLocalizer(), SWT.SHIFT
				+ 'S', "readBySentence");
		menubar.addMenuItemWithSeparatorAfter("/speech/readBySentence", "/speech/speakText", getLocalizer(), 'T',
				"speakText");
	}

	/**
	 * Activates the module. This will start the speaking thread
	 * 
	 * @throws ModuleActivationException
	 */
	public void activate(WorkSpace workSpace) throws ModuleActivationException {
		// Check module compatibility
		checkCompatibility();

		// Start speaking thread
		speakingThread = newSpeakingThread(speakingQueue);
		// The thread is started before initialized is checked, and stopped again when the check
		// fails.
		speakingThread.start();

		try {
			// Check that the speaking thread TTS is loaded
			if (speakingThread.initialized()) {
				super.activate(workSpace);
			} else {
				speakingThread.interrupt();
				throw new ModuleActivationException(getLocalizedName());
			}
		} catch (SpeechException se) {
			speakingThread.interrupt();
			throw new ModuleActivationException(se);
		}
	}

	/**
	 * Desactivates the module
	 * 
	 * @throws ModuleDesactivationException
	 */
	public void desactivate() throws ModuleDesactivationException {
		// Cut the speaking thread
		speakingThread.interrupt();

		super.desactivate();
	}

	/**
	 * Function used to load specific voices manager parameters from
	 * configuration file.
	 */
	public abstract void loadSpecificVoicesConfiguration();

	/**
	 * Function used to store specific voices manager parameters to configuration
	 * file.
	 */
	public abstract void storeSpecificVoicesConfiguration();

	/**
	 * 
	 * @return an array containing the voices identifiers
	 */
	public abstract String[] getVoicesIds();

	/**
	 * Gets the voice name from it's identifier
	 * 
	 * @param voiceId
	 *            the voice Identifier
	 * @return the voice speaking name
	 * @throws UnknownVoiceException
	 *             if voiceId does not match any voice
	 */
	public abstract String getVoiceName(String voiceId) throws UnknownVoiceException;

	/**
	 * Gets the voice demo text from it's identifier
	 * 
	 * @param voiceId
	 *            the voice Identifier
	 * @return the voice demo text
	 * @throws UnknownVoiceException
	 *             if voiceId does not match any voice
	 */
	public abstract String getVoiceDemoText(String voiceId) throws UnknownVoiceException;

	/**
	 * Tests if these voices can change the voice pitch
	 * 
	 * @return <code>true</code> if the pitch can be modified, else
	 *         <code>false</code>
	 */
	public abstract boolean canChangePitch();

	/**
	 * 
	 * @return the default voice for this TTS
	 */
	public abstract String getDefaultVoice();

	/**
	 * Creates a new speaking thread implementing this manager
	 * 
	 * @return The speaking thread
	 */
	public abstract SpeakingThread newSpeakingThread(LinkedBlockingQueue<String> speakingQueue);

	/**
	 * Speaks this text with the current voice
	 * 
	 * @throws UnknownVoiceException
	 *             if selected voice id does not match any voice
	 */
	public void speak(String text) throws UnknownVoiceException {
		speak(selectedVoiceId, text);
	}

	/**
	 * Speaks this text with the given voice
	 * 
	 * @throws UnknownVoiceException
	 *             if voiceId does not match any voice
	 */
	protected void speak(String voiceId, String text) throws UnknownVoiceException {
		// Current speech is stopped first, so a new request replaces it rather than waiting behind
		// it. The voice is only switched when it differs and is known.
		speakingThread.stopSpeaking();

		if (!speakingThread.getCurrentVoice().equals(voiceId)) {
			if (!voiceExists(voiceId)) {
				throw new UnknownVoiceException(voiceId);
			} else {
				speakingThread.setCurrentVoice(voiceId);
			}
		}

		try {
			// Recorded before put, so repeatSpeech can reuse the text even if queuing is
			// interrupted.
			lastSpokenText = text;
			speakingQueue.put(text);
		} catch (InterruptedException ie) {
			Utils.logError(logger, "An interruption error occurred while adding text to the speaking queue.", ie);
		}
	}

	/**
	 * Tests if the manager does not have a fatal error and can actually process
	 * a speech request
	 * 
	 * @return <code>true</code> if the speech synthesizer is available
	 */
	public boolean ready() {
		return ready;
	}

	/**
	 * Tests if the voice exist
	 * 
	 * @param voiceId
	 *            the voice Id
	 * @return <code>true</code> if the voice actually exists
	 */
	public boolean voiceExists(String voiceId) {
		String[] voicesIds = getVoicesIds();

		// Ids are compared by exact equality.
		for (int i = 0; i < voicesIds.length; i++) {
			if (voicesIds[i].equals(voiceId)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Gets the voice identifier from the voice name
	 * 
	 * @param voiceName
	 *            the voice name
	 * @return the voice identifier
	 * @throws UnknownVoiceException
	 *             if no voice with this name exist
	 */
	public String getVoiceIdForName(String voiceName) throws UnknownVoiceException {
		String[] voicesIds = getVoicesIds();
		// A null id array counts as no voices, so the lookup ends in UnknownVoiceException.
		int voicesCount = (voicesIds != null ? voicesIds.length : 0);

		for (int i = 0; i < voicesCount; i++) {
			if (getVoiceName(voicesIds[i]).equals(voiceName)) {
				return voicesIds[i];
			}
		}

		throw new UnknownVoiceException(voiceName);
	}

	/**
	 * Selects the voice with this identifier
	 * 
	 * @param voiceId
	 * @throws UnknownVoiceException
	 *             if voiceId does not match any voice
	 */
	public void setSelectedVoice(String voiceId) throws UnknownVoiceException {
		if (logger.isDebugEnabled()) {
			logger.debug("Selecting voice '" + voiceId + "'");
		}

		if (voiceExists(voiceId)) {
			selectedVoiceId = voiceId;
			// A valid selection clears the error state, so the next failure shows a dialog again.
			ready = true;
			speakingThread.setCurrentVoice(selectedVoiceId);
		} else {
			throw new UnknownVoiceException(voiceId);
		}
	}

	/**
	 * 
	 * @return the selected voice id
	 */
	public String getSelectedVoiceId() {
		return selectedVoiceId;
	}

	/**
	 * Get the voice names
	 * 
	 * @return an array containing all available voices names
	 */
	public String[] getVoicesNames() {
		String[] voicesIds = getVoicesIds();
		int voicesCount = (voicesIds != null ? voicesIds.length : 0);

		// A name that cannot be read leaves a null entry, keeping indices aligned with
		// getVoicesIds.
		String[] voicesNames = new String[voicesCount];
		for (int i = 0; i < voicesCount; i++) {
			try {
				voicesNames[i] = getVoiceName(voicesIds[i]);
			} catch (SpeechException se) {
				Utils.logError(logger, "An error occurred while getting voices names.", se);
			}
		}

		return voicesNames;
	}

	/**
	 * Returns the voice identifier at this index
	 * 
	 * @param index
	 * @return the voice identifier at this index
	 * @throws UnknownVoiceException
	 *             if it outside the address space
	 */
	public String getVoiceIdAtIndex(int index) throws UnknownVoiceException {
		String[] voicesIds = getVoicesIds();

		if (index >= 0 && index < voicesIds.length) {
			return getVoicesIds()[index];
		} else {
			throw new UnknownVoiceException("Voice with index " + index);
		}
	}

	/**
	 * This function must be called when the user wants to repeat the last
	 * speaking event.<br>
	 * It actually repeats the last speak request with the current voice
	 * settings.
	 */
	public void repeatSpeech() {
		// Null until the first speak request, in which case nothing is repeated.
		if (lastSpokenText != null) {
			try {
				// Repeats with the currently selected voice and settings, not those used
				// originally.
				speak(lastSpokenText);
			} catch (SpeechException se) {
				if (ready()) {
					WindowsManager.displayErrorBox(null, se);
					ready = false;
				} else {
					Utils.logError(logger, se);
				}
			}
		}
	}

	public void stopSpeaking() {
		speakingThread.stopSpeaking();
	}

	public void toggleSpeaking() {
		speakingThread.toggleSpeech();
	}

	/**
	 * Sets this synthesizer volume
	 * 
	 * @param volume
	 *            The volume <code>[0,100]</code>.
	 */
	public void setVolume(int volume) {
		speakingThread.setVolume(volume);
	}

	/**
	 * Gets this synthesizer volume
	 * 
	 * @return The volume <code>[0,100]</code>.
	 */
	public int getVolume() {
		return speakingThread.getVolume();
	}

	/**
	 * Sets this synthesizer rate
	 * 
	 * @param rate
	 *            The rate <code>[0,100]</code>.
	 */
	public void setRate(int rate) {
		speakingThread.setRate(rate);
	}

	/**
	 * Gets this synthesizer rate
	 * 
	 * @return The rate <code>[0,100]</code>.
	 */
	public int getRate() {
		return speakingThread.getRate();
	}

	/**
	 * Sets this synthesizer pitch (if it supports pitch)
	 * 
	 * @param pitch
	 *            The pitch <code>[0,100]</code>.
	 */
	public void setPitch(int pitch) {
		speakingThread.setPitch(pitch);
	}

	/**
	 * Gets this synthesizer pitch (if it supports pitch)
	 * 
	 * @return The pitch <code>[0,100]</code>.
	 */
	public int getPitch() {
		return speakingThread.getPitch();
	}

	/**
	 * Sets whether this voices manager will use default values for this voice
	 * or not.
	 * 
	 * @param defaults
	 *            A boolean
	 */
	public void setUseDefaults(boolean defaults) {
		speakingThread.setUseDefaults(defaults);
	}

	/**
	 * @return <code>true</code> if this voices manager uses default values for
	 *         this voice
	 */
	public boolean getUseDefaults() {
		return speakingThread.getUseDefaults();
	}

	/**
	 * Returns the demo text of selected voice
	 * 
	 * @return the selected voice demo text
	 */
	public String getVoiceDemoText() {
		try {
			return getVoiceDemoText(selectedVoiceId);
		} catch (UnknownVoiceException e) {
			logger.error("Unknown voice: " + selectedVoiceId);
		}
		return "";
	}
}
