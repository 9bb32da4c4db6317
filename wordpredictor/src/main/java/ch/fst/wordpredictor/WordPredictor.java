package ch.fst.wordpredictor;

import ch.fst.hector.Hector;
import ch.fst.hector.Utils;
import ch.fst.hector.config.exceptions.ConfigLoadingException;
import ch.fst.hector.config.exceptions.ConfigStoringException;
import ch.fst.hector.event.EventsManager;
import ch.fst.hector.event.data.ContactorData;
import ch.fst.hector.event.data.EditData;
import ch.fst.hector.event.data.EventData;
import ch.fst.hector.event.data.SynchronisationData;
import ch.fst.hector.event.data.TextData;
import ch.fst.hector.module.ScannableGraphicalModule;
import ch.fst.hector.module.exceptions.ModuleActivationException;
import ch.fst.hector.module.exceptions.ModuleDesactivationException;
import ch.fst.hector.ui.UIFactory;
import ch.fst.hector.ui.configuration.ConfigurationCenter;
import ch.fst.hector.ui.configuration.ConfigurationTab;
import ch.fst.hector.ui.menu.InternalMenuBar;
import ch.fst.hector.ui.scan.Block;
import ch.fst.hector.ui.scan.Item;
import ch.fst.hector.ui.scan.Line;
import ch.fst.hector.ui.scan.Topology;
import ch.fst.hector.ui.workspace.WorkSpace;
import ch.fst.wordpredictor.exceptions.LockedDictionaryException;
import ch.fst.wordpredictor.exceptions.NotLoadedDictionaryException;

import java.util.Iterator;
import java.util.LinkedList;

import org.apache.log4j.Logger;
import org.eclipse.swt.graphics.Point;

/**
 * Shows the words predicted by two engines. The user's words fill the first slots and the
 * application's words fill the slots after them. All engine-backed methods expect the module to be
 * active, because the engines are null otherwise.
 */
public class WordPredictor extends ScannableGraphicalModule<GraphicalWord> {

	static Logger logger = Logger.getLogger(WordPredictor.class);

	/**
	 * Prediction engines for the application and for the user
	 */
	private PredictionEngine appPredictionEngine;

	private PredictionEngine userPredictionEngine;

	/**
	 * Prediction box style
	 */
	private boolean horizontal;

	/**
	 * Current chars inserted in the text zone (stored here in order to purge
	 * them from the prediction if there are removed)
	 */
	private String currentChars;

	/**
	 * Scanning line
	 */
	private Line scanningLine;

	/**
	 * Last word end position
	 */
	private int textZoneWordEnd;

	/**
	 * Minimum ponderation of the words predicted by the user's engine
	 */
	protected static int MINIMUM_USER_WORDS_PONDERATION = 2;

	/**
	 * Spacing style in the prediction zone
	 */
	private static float GUTTER = 0.1f;

	/**
	 * Constructor
	 */
	public WordPredictor(String moduleFileName, String language) {
		super(moduleFileName, language);
	}

	/*
	 * --------------- Module management --------------
	 */

	public void activate(WorkSpace workSpace) throws ModuleActivationException {
		// Both engines must be created before resetPrediction, which pushes the configured word
		// counts into each of them.
		super.activate(workSpace);
		createUserPredictionEngine();
		createAppPredictionEngine();
		resetPrediction();
	}

	/**
	 * Creates the user's prediction engine
	 */
	private void createUserPredictionEngine() {
		// User words need a ponderation of at least MINIMUM_USER_WORDS_PONDERATION (2) to be
		// predicted, while application words accept any ponderation from 0.
		userPredictionEngine = new PredictionEngine(new Dictionary(getPredictionFile(WPConfig.userMode), true), -1, MINIMUM_USER_WORDS_PONDERATION);
	}

	/**
	 * Creates the application's prediction engine
	 */
	private void createAppPredictionEngine() {
		appPredictionEngine = new PredictionEngine(new Dictionary(getPredictionFile(WPConfig.appMode), false), -1, 0.0f);
	}

	/**
	 * Returns the name of the prediction file to use for the given mode
	 */
	private String getPredictionFile(int mode) {
		// The configuration must return a non-null name, since length() is called on it.
		String predictionFile = getConfiguration().getPredictionModeFile(mode);
		// An empty name or "default" falls back to the built-in file: the interface language for
		// the application mode, "user" for the user mode.
		if (predictionFile.length() > 0 && !predictionFile.equals("default")) {
			return predictionFile;
		}
		return mode == WPConfig.appMode ? getLocalizer().getLanguage() : "user";
	}

	public void desactivate() throws ModuleDesactivationException {
		super.desactivate();
		// From here until the next activate, any handler that touches an engine would throw a
		// NullPointerException.
		appPredictionEngine = null;
		userPredictionEngine = null;
	}

	/*
	 * --------------- Configuration management --------------
	 */

	public WPConfig newModuleConfig() throws ConfigLoadingException {
		return new WPConfig(getInternalName());
	}

	public ConfigurationTab newModuleConfigurationTab(ConfigurationCenter configurationCenter, WorkSpace workSpace) {
		return new WPConfigurationTab(this, configurationCenter, getLocalizer(), workSpace);
	}

	/*
	 * --------------- UI management --------------
	 */

	public void buildModuleUI() {
		if (logger.isDebugEnabled()) {
			logger.debug("Building word predictor");
		}
		super.buildModuleUI();
		loadColors();
	}

	public void unbuildModuleUI() {
		if (logger.isDebugEnabled()) {
			logger.debug("Unbuilding word predictor");
		}
		super.unbuildModuleUI();
	}

	/*
	 * --------------- Events management --------------
	 */

	public void receive(String senderName, EventData data) {
		// Any other event type is ignored.
		if (data instanceof TextData) {
			handleTextData((TextData) data);
		} else if (data instanceof SynchronisationData) {
			handleSynchronisationData((SynchronisationData) data);
		} else if (data instanceof ContactorData) {
			updateItemsDisabled((ContactorData) data);
		}
	}

	/**
	 * Handles text data event
	 */
	private void handleTextData(TextData data) {
		String currentWord = data.getText();
		if (logger.isDebugEnabled()) {
			logger.debug("Current word: <" + currentWord + "> Current chars: <" + currentChars + ">");
		}
		// The end of the current word. choosePrediction inserts the completion at this position.
		textZoneWordEnd = data.getTextPosition().y;

		// Save the last word when a new word has been started by the user
		if (currentWord.length() == 0 && data.wasOriginatedByUser()) {
			userPredictionEngine.saveLastWord();
		}

		// If the word no longer starts with the known chars, restart the
		// prediction
		if (!currentWord.startsWith(currentChars)) {
			appPredictionEngine.resetPrediction();
			userPredictionEngine.resetPrediction();
			currentChars = "";
		}

		// Only the suffix not yet fed is passed on. For example, currentChars "ho" and word "hous"
		// feeds "us" and leaves currentChars at "hous".
		String remainingChars = currentWord.substring(currentChars.length());
		userPredictionEngine.addCharsToPrediction(remainingChars);
		appPredictionEngine.addCharsToPrediction(remainingChars);
		currentChars += remainingChars;

		resetWordsList();
	}

	/**
	 * Handles synchronisation data event
	 */
	private void handleSynchronisationData(SynchronisationData data) {
		boolean state = data.getState();
		// True shows the words again. False persists the user's dictionary, and storage failures
		// are only logged, not propagated.
		if (state) {
			// Refresh the displayed words
			resetWordsList();
		} else {
			try {
				// Store the user's words
				userPredictionEngine.getDictionary().storeWords();
			} catch (LockedDictionaryException lde) {
				Utils.logError(logger, lde);
			} catch (NotLoadedDictionaryException nlde) {
				Utils.logError(logger, nlde);
			}
		}
		// Visibility follows the state, and items are re-enabled in both branches.
		setChildrenVisibility(state);
		setItemsDisabled(false);
	}

	/*
	 * --------------- Module Configuration management --------------
	 */

	public void loadGraphicalModuleConfiguration() throws ConfigLoadingException {
		horizontal = getConfiguration().getPredictionOrientation();
		// loadColors reads the display from composite, so it only runs while the widget exists.
		if (composite != null && !composite.isDisposed()) {
			loadColors();
		}
	}

	public void storeGraphicalModuleConfiguration() throws ConfigStoringException {
		getConfiguration().setPredictionOrientation(horizontal);
		storeColors();

		// Set prediction words count in each mode (and save it in the mode). Once the module is
		// deactivated its engines are gone, and the counts stored last stay.
		if (userPredictionEngine != null) {
			getConfiguration().setPredictionModeWordsCount(WPConfig.userMode, userPredictionEngine.getPredictionWordsCount());
			getConfiguration().setPredictionModeWordsCount(WPConfig.appMode, appPredictionEngine.getPredictionWordsCount());
		}

		// If module is not activated, no need to update UI
		if (isActive()) {
			// resetPrediction rebuilds all graphical words from the counts just stored.
			resetPrediction();
		}
	}

	/*
	 * --------------- Logic management --------------
	 */

	protected void registerModuleEvents() {
		EventsManager.bindReceiver("textZone", this, TextData.class);
		EventsManager.bindReceiver("triggersManager", this, ContactorData.class);
	}

	protected void registerActions() {

	}

	/*
	 * --------------- Convenience methods --------------
	 */

	/**
	 * Returns the module configuration
	 */
	public WPConfig getConfiguration() {
		return (WPConfig) super.getConfiguration();
	}

	/*
	 * --------------- Scannable support --------------
	 */

	public Block getScanningBlock(Topology hectorTopology, int mode) {
		// The block holds exactly one scannable line with every non-empty word.
		Block scanningBlock = new Block(hectorTopology, this);
		scanningBlock.addScannableItem(getScanningLine(hectorTopology));
		return scanningBlock;
	}

	/**
	 * Returns the scanning line, which contains all the recommendations
	 */
	public Line getScanningLine(Topology parentTopology) {
		// Each call replaces the previous line. Later updates from updateScanningLine go only to
		// the newest one.
		scanningLine = new Line(parentTopology);
		updateScanningLine();
		return scanningLine;
	}

	/**
	 * Updates the scanning line
	 */
	private void updateScanningLine() {
		// The scanning line is null until getScanningLine has been called once.
		if (scanningLine != null) {
			scanningLine.resetScannableItems();
			Iterator<GraphicalWord> wordsIterator = items.listIterator();
			while (wordsIterator.hasNext()) {
				GraphicalWord currentWord = wordsIterator.next();
				// Empty slots are not scannable, but every slot loses its highlight.
				if (!currentWord.isEmpty()) {
					scanningLine.addScannableItem(new Item(scanningLine, currentWord));
				}
				currentWord.hilite(false);
			}
		}
	}

	/*
	 * --------------- Editable methods --------------
	 */

	public void populateMenuBar(InternalMenuBar menubar) {

	}

	/*
	 * --------------- Specific methods --------------
	 */

	/**
	 * Reset current prediction
	 */
	private void resetPrediction() {
		// Reset variables
		currentChars = "";

		// The total number of slots is the sum of both counts. For example, 2 user words and 4
		// application words give 6 GraphicalWords.
		WPConfig config = getConfiguration();

		int userWordsCount = config.getPredictionModeWordsCount(WPConfig.userMode);
		userPredictionEngine.setPredictionWordsCount(userWordsCount);

		int appWordsCount = config.getPredictionModeWordsCount(WPConfig.appMode);
		appPredictionEngine.setPredictionWordsCount(appWordsCount);

		setWordsCount(userWordsCount + appWordsCount);
	}

	/**
	 * Set the number of predicted words we want (items.size())
	 */
	public void setWordsCount(int count) {
		// Old words are unbuilt before the list is cleared. The new words are indexed 0 to
		// count-1, and a count of 0 or less leaves the list empty.
		resetWords();
		for (int i = 0; i < count; i++) {
			items.add(new GraphicalWord(this, i));
		}
	}

	/**
	 * Reset all the words list
	 */
	public void resetWords() {
		Iterator<GraphicalWord> wordsIterator = items.listIterator();
		while (wordsIterator.hasNext()) {
			wordsIterator.next().unbuild();
		}
		items.clear();
	}

	/**
	 * Calculate one word size, according to the UI shape (horizontal or
	 * vertical), and the number of predicted words
	 */
	private int getWordsSize() {
		int total = isHorizontal() ? getWidth() : getHeight();
		int count = items.size();
		// Each word gets one unit and each gap between words gets GUTTER units. For example, 430
		// pixels and 4 words give 430 / (4 + 0.3) = 100. This assumes at least one item.
		return (int) (total / (count + GUTTER * (count - 1)));
	}

	/**
	 * Calculate the word's width, according to the UI shape (horizontal or
	 * vertical), and the number of predicted words
	 */
	public int getWordsWidth() {
		return isHorizontal() ? getWordsSize() : getWidth();
	}

	/**
	 * Calculate the word's height, according to the UI shape (horizontal or
	 * vertical), and the number of predicted words
	 */
	public int getWordsHeight() {
		return isHorizontal() ? getHeight() : getWordsSize();
	}

	/**
	 * Update the words sequence
	 */
	private void resetWordsList() {
		// Nothing is computed or redrawn unless Hector.running is set.
		if (Hector.running) {
			if (logger.isDebugEnabled()) {
				logger.debug("Resetting graphical words list...");
			}

			// Get the prediction from the user
			LinkedList<Word> userWords = userPredictionEngine.getPredictedWords();
			// Get the prediction from the app, avoiding the words recommended
			// by the user
			LinkedList<Word> appWords = appPredictionEngine.getPredictedWords(userWords, userPredictionEngine.getPredictionWordsCount());

			// Calculate the words that can be shown
			setWords(userWords, appWords);
			redrawModule();
		}
	}

	/**
	 * Sets the words sequence
	 */
	public void setWords(LinkedList<Word> userWords, LinkedList<Word> appWords) {
		if (logger.isDebugEnabled()) {
			logger.debug("Setting words...");
		}

		// Slots are filled in order: user words first, then application words. Together they must
		// not outnumber items, or items.get throws.
		int i = 0;
		Iterator<Word> iterator = userWords.iterator();
		while (iterator.hasNext()) {
			items.get(i).setWord(iterator.next(), WPConfig.userMode);
			i++;
		}
		iterator = appWords.iterator();
		while (iterator.hasNext()) {
			items.get(i).setWord(iterator.next(), WPConfig.appMode);
			i++;
		}

		// Every slot after the last filled one is cleared. When i equals items.size(), nothing is
		// left to clear.
		Iterator<GraphicalWord> wordsIterator = items.listIterator(i);
		while (wordsIterator.hasNext()) {
			wordsIterator.next().setEmpty();
		}

		updateScanningLine();
	}

	/**
	 * Load word colors from the configuration
	 */
	private void loadColors() {
		// The previous SWT Color is disposed before it is replaced, because each Color holds a
		// system resource. composite must be non-null here.
		if (upStateColor != null) {
			upStateColor.dispose();
		}
		upStateColor = UIFactory.web2Color(composite.getDisplay(), getConfiguration().getPredictionColor(WPConfig.upStateNodeName));
		if (downStateColor != null) {
			downStateColor.dispose();
		}
		downStateColor = UIFactory.web2Color(composite.getDisplay(), getConfiguration().getPredictionColor(WPConfig.downStateNodeName));
	}

	/**
	 * Save word colors to the configuration
	 */
	private void storeColors() {
		// A color that was never loaded is left unchanged in the configuration.
		if (upStateColor != null) {
			getConfiguration().setPredictionColor(WPConfig.upStateNodeName, UIFactory.color2Web(upStateColor));
		}
		if (downStateColor != null) {
			getConfiguration().setPredictionColor(WPConfig.downStateNodeName, UIFactory.color2Web(downStateColor));
		}
	}

	/*
	 * --------------- Item delegate methods --------------
	 */

	/**
	 * A prediction has been chosen
	 */
	public void choosePrediction(int mode, Word chosenWord) {
		// Only the engine whose word was chosen produces the completion.
		String completionChars = mode == WPConfig.appMode ? appPredictionEngine.choosePrediction(chosenWord) : userPredictionEngine.choosePrediction(chosenWord);

		// The engines follow the completed word as the text zone reports it, so the space that
		// comes next saves the whole word. The completion is inserted without replacing anything,
		// and it is sent before the space, so the space follows the finished word.
		EventsManager.sendEvent(this, new TextData(completionChars, new Point(textZoneWordEnd, textZoneWordEnd), null));
		EventsManager.sendEvent(this, new EditData("space"));
	}

	/*
	 * --------------- Predicted words count management --------------
	 */

	/**
	 * Sets the number of predicted words for the given mode and rebuilds the
	 * displayed words
	 */
	public void setPredictionWordsCount(int mode, int wordsCount) {
		// Any mode other than userMode is applied to the application engine.
		if (mode == WPConfig.userMode) {
			userPredictionEngine.setPredictionWordsCount(wordsCount);
		} else {
			appPredictionEngine.setPredictionWordsCount(wordsCount);
		}
		// All graphical words are rebuilt to the new total of both engines.
		setWordsCount(getCurrentItemsCount());
	}

	public int getPredictionWordsCount(int mode) {
		// Uses the same mode mapping as setPredictionWordsCount.
		PredictionEngine engine = (mode == WPConfig.userMode) ? userPredictionEngine : appPredictionEngine;
		return engine.getPredictionWordsCount();
	}

	/**
	 * Returns the number of words of both prediction engines
	 */
	public int getCurrentItemsCount() {
		return userPredictionEngine.getPredictionWordsCount() + appPredictionEngine.getPredictionWordsCount();
	}

	/*
	 * --------------- Shape management --------------
	 */

	/**
	 * Returns the size of the widget according to its shape
	 */
	public int getOrientedSize() {
		return isHorizontal() ? getSize().x : getSize().y;
	}

	/**
	 * Returns word prediction shape
	 */
	public boolean isHorizontal() {
		return horizontal;
	}

	/**
	 * Set word prediction shape
	 */
	public void setIsHorizontal(boolean isHorizontal) {
		horizontal = isHorizontal;
	}

	/*
	 * --------------- User data management --------------
	 */

	/**
	 * Clear all user stored informations
	 */
	public void clearUserWords() {
		try {
			// If the dictionary is locked, clear throws, the old engine is kept and the error is
			// only logged. On success, a new engine is built on the cleared file and the
			// prediction is reset, as at activation.
			userPredictionEngine.getDictionary().clear();
			createUserPredictionEngine();
			resetPrediction();
		} catch (LockedDictionaryException lde) {
			Utils.logError(logger, lde);
		}
	}

}
