package ch.fst.scanner;

import ch.fst.hector.Hector;
import ch.fst.hector.Utils;
import ch.fst.hector.event.EventsManager;
import ch.fst.hector.event.data.SpeakData;
import ch.fst.hector.event.exceptions.UnknownActionException;
import ch.fst.hector.module.Module;
import ch.fst.hector.sound.SoundNotFoundException;
import ch.fst.hector.sound.SoundPlayer;
import ch.fst.hector.sound.SoundResource;
import ch.fst.hector.ui.scan.ScanningDepth;
import ch.fst.hector.ui.scan.Topology;

import java.util.concurrent.Exchanger;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.log4j.Logger;

/**
 * This class implements the scanning thread. The scanning thread is responsible
 * to scan the Hector topology, to fire off events when the scanned object is
 * changed and to hilite the scanned object. It uses the scanningBlocks from
 * modules to manage the scanning tasks of each scanning module.
 * 
 */

public class ScanningThread extends Thread
{
	// ---- Logging
	static Logger logger = Logger.getLogger(ScanningThread.class);

	/** No contactor currently active */
	public static final int NO_CONTACTOR = 0;
	/** The first contactor is currently active */
	public static final int FIRST_CONTACTOR = 1;
	/** The second contactor is currently active */
	public static final int SECOND_CONTACTOR = 2;

	/**
	 * The soundPlayer used to play scanner sound like in and out sound and
	 * scanning sounds
	 */
	private SoundPlayer soundPlayer;

	/** Should the scanning thread stop ? */
	private volatile boolean stop = false;

	/** Is the scanning thread scanning ? */
	private volatile boolean scanning = false;

	/** The global topology to scan */
	private Topology topologyToScan;

	/** The current scanning depth */
	private ScanningDepth<?> currentScanningDepth;

	/** The last hilited scanning depth */
	private ScanningDepth<?> lastHilitedScanningDepth;

	/** The contactor exchanger used to exchange events from external threads */
	private Exchanger<Integer> contactorExchanger;

	/**
	 * Only the values 1 and 2 are acted on by analyseAutoContactor and analyseManualContactor; any
	 * other count makes every contactor event do nothing.
	 */
	private int contactorsCount;

	private int scanningMode;

	private boolean autoScanning;

	private int autoScanningSpeed;

	private int maxAutoScans;

	private int continuationMode;

	private int audioScanning;

	/** The sounds used by the scanner */
	private SoundResource inSound, outSound;

	/** The last contactor that was pressed */
	private int contactor;

	/**
	 * Constructs a new ScanningThread
	 * 
	 * @param contactorExchanger
	 *            - the contactor exchanger through which contactor events are
	 *            sent to the scanning thread
	 * @param moduleSource
	 *            - the module providing this thread with information
	 * @see Exchanger
	 */
	public ScanningThread(Exchanger<Integer> contactorExchanger, Module moduleSource)
	{
		super("scanningThread");
		this.inSound = moduleSource.getSoundResource("in.wav");
		this.outSound = moduleSource.getSoundResource("out.wav");
		this.contactorExchanger = contactorExchanger;
		soundPlayer = new SoundPlayer();
		soundPlayer.setVolume(100);
	}

	/** Scanning through the Hector currentScanningDepth */
	public void run()
	{
		if (logger.isDebugEnabled()) logger.debug("Scanning thread has started.");

		while (!stop)
		{
			while (scanning)
			{
				logState();
				// Steps run in a fixed order: announce, hilite, wait for input, unhilite, then
				// act. Acting last means a change of depth applies from the next round on.
				playSound(currentScanningDepth.getAudioScan(getAudioScanning()));
				hilite(true);
				boolean contacted = waitContactor();
				// Unhiliting uses lastHilitedScanningDepth, not currentScanningDepth, so it clears
				// the item that was hilited even if analyseContactor then moves to another depth.
				hilite(false);
				// An interrupted wait (a reset) brings no contactor to act on.
				if (contacted) analyseContactor();

				// A reset clears the scanning flag, so the inner loop ends and the thread idles
				// until startScanning is called again.
				if (maxAutoScansEnabled() && maxAutoScansReached()) resetScanning();
			}

			// While not scanning, the thread checks the flags every 100 ms, so a call to
			// startScanning can take up to that long to take effect.
			waitABit();
		}

		if (logger.isDebugEnabled()) logger.debug("Scanner thread has stopped.");
	}

	/**
	 * Asks to hilite from within an independant thread to let current thread (a
	 * module thread?) go which would wait eternally if there were an error
	 * while hiliting
	 * 
	 * @param on
	 *            - hilite on if true, off otherwise
	 */
	private void hilite(final boolean on)
	{
		Hector.exec(new Runnable()
		{
			public void run()
			{
				doHilite(on);
			}
		});
	}

	/**
	 * Hilites the current scanned item
	 * 
	 * @param on
	 *            - hilite on if true, off otherwise
	 */
	void doHilite(boolean on)
	{
		long hilitionStart = 0;

		// The start time is only read when debug logging is on; otherwise the logged duration is
		// never computed.
		if (logger.isDebugEnabled()) hilitionStart = System.currentTimeMillis();

		if (on)
			lastHilitedScanningDepth = currentScanningDepth.hiliteCurrentItem(true);
		else lastHilitedScanningDepth.hiliteAll(false);

		if (logger.isDebugEnabled()) logger.debug("Time for " + (on ? "" : "un") + "hilition of '" + lastHilitedScanningDepth.getSpeakable() + "': " + (System.currentTimeMillis() - hilitionStart));
	}

	/**
	 * Tells the currentScanningDepth what to do
	 */
	private void analyseContactor()
	{
		if (autoScanning)
			analyseAutoContactor();
		else analyseManualContactor();
	}

	/**
	 * Tells the currentScanningDepth what to do in an automatic mode
	 */
	private void analyseAutoContactor()
	{
		// In auto mode, NO_CONTACTOR means the wait timed out. With one contactor, any press
		// selects. With two, the first selects and the second returns to the root.
		switch (getContactorsCount())
		{
		case 1:
			switch (contactor)
			{
			case NO_CONTACTOR:
				scanNext();
				break;
			default:
				selectCurrentItemAndStopIfNeeded();
				break;
			}
			break;
		case 2:
			switch (contactor)
			{
			case NO_CONTACTOR:
				scanNext();
				break;
			case FIRST_CONTACTOR:
				selectCurrentItemAndStopIfNeeded();
				break;
			case SECOND_CONTACTOR:
				resetScanning();
				break;
			}
			break;
		}
	}

	/**
	 * Tells the currentScanningDepth what to do in a manual mode
	 */
	private void analyseManualContactor()
	{
		// In manual mode, NO_CONTACTOR is a release. With one contactor, a press advances and a
		// release selects. With two, the first advances, the second selects, and releases are
		// ignored.
		switch (getContactorsCount())
		{
		case 1:
			switch (contactor)
			{
			case NO_CONTACTOR:
				selectCurrentItemAndStopIfNeeded();
				break;
			case FIRST_CONTACTOR:
				scanNext();
				break;
			default:
				break;
			}
			break;
		case 2:
			switch (contactor)
			{
			case NO_CONTACTOR:
				break;
			case FIRST_CONTACTOR:
				scanNext();
				break;
			case SECOND_CONTACTOR:
				selectCurrentItemAndStopIfNeeded();
				break;
			}
			break;
		}
	}

	/**
	 * Selects (clicks) the currently scanned item
	 */
	private void selectCurrentItemAndStopIfNeeded()
	{
		boolean continueScanning;
		continueScanning = currentScanningDepth.selectCurrentItem(getContinuationMode());
		// The move to a new depth happens before the reset check. If scanning does not continue,
		// resetScanning still returns to the topology root.
		if (currentScanningDepth.hasNewScanningDepth()) currentScanningDepth = currentScanningDepth.getNewScanningDepth();
		if (!continueScanning) resetScanning();
	}

	/**
	 * Scans the next item
	 */
	private void scanNext()
	{
		currentScanningDepth.scanNextItem();
	}

	/**
	 * Has the scanner scanned the same items for a too long time?
	 * 
	 * @return true if it is too long, false otherwise
	 */
	private boolean maxAutoScansReached()
	{
		// The check uses >=, so with maxAutoScans 3 the reset happens on the round where the scan
		// count reaches 3.
		if (currentScanningDepth.getScansCount() >= getMaxAutoScans()) return true;
		return false;
	}

	/**
	 * Is the max autoscans option enabled ?
	 * 
	 * @return true if it is enabled, false if disabled
	 */
	private boolean maxAutoScansEnabled()
	{
		if (autoScanning && maxAutoScans > 0) return true;
		return false;
	}

	/**
	 * Plays a sound from the local resources
	 * 
	 * @param mode
	 *            - the audio scanning mode deciding what to play
	 */
	private void playSound(int mode)
	{
		try
		{
			// Any other value than these three is silent.
			switch (mode)
			{
			case ScanningDepth.OUT_SOUND:
				soundPlayer.asyncPlaySound(outSound);
				break;
			case ScanningDepth.IN_SOUND:
				soundPlayer.asyncPlaySound(inSound);
				break;
			case ScanningDepth.SPEECH_SOUND:
				// Ongoing speech is stopped first, so the announcement for the newly scanned item
				// is not queued behind the previous one.
				EventsManager.sendActionEvent("stopSpeaking");
				EventsManager.sendEvent("screenScanner", new SpeakData(SpeakData.CHAR_TYPE, currentScanningDepth.getScannedSpeakable()));
				break;
			}
		}
		catch (SoundNotFoundException snfe)
		{
			// Sound and action errors are only logged, so scanning carries on without audio.
			Utils.logError(logger, snfe);
		}
		catch (UnknownActionException uae)
		{
			Utils.logError(logger, uae);
		}
	}

	/**
	 * Sets the contactor variable when the contactor exchanger exchange signal
	 * is emitted
	 * 
	 * @return false if the wait was interrupted
	 */
	private boolean waitContactor()
	{
		try
		{
			if (logger.isDebugEnabled()) logger.debug("Waiting for a contactor...");
			// In auto mode, the wait lasts at most autoScanningSpeed ms. A timeout becomes
			// NO_CONTACTOR, which advances the scan. In manual mode, the thread blocks until a
			// contactor arrives.
			if (autoScanning)
				contactor = contactorExchanger.exchange(null, autoScanningSpeed, TimeUnit.MILLISECONDS);
			else
				contactor = contactorExchanger.exchange(null);
		}
		catch (TimeoutException toe)
		{
			contactor = NO_CONTACTOR;
			if (logger.isDebugEnabled()) logger.debug("Delay expired without any contactor trigger.");
		}
		catch (InterruptedException ie)
		{
			if (logger.isDebugEnabled()) logger.debug("Scanner thread was interrupted.");
			return false;
		}
		return true;
	}

	/**
	 * Waits a bit until the next round
	 */
	private void waitABit()
	{
		try
		{
			sleep(100);
		}
		catch (InterruptedException ie)
		{
			if (logger.isDebugEnabled()) logger.debug("Scanner thread was interrupted.");
		}
	}

	/**
	 * Stops the thread execution
	 */
	public void stopScanningThread()
	{
		// Both flags are cleared before the interrupt, so the woken thread leaves both loops and
		// run returns.
		this.scanning = false;
		this.stop = true;
		interrupt();
		soundPlayer.stopSoundPlayer();
	}

	/**
	 * Selects the global topology as the root of each scanning
	 */
	public void resetScanning()
	{
		// currentScanningDepth is null until the first reset.
		if (currentScanningDepth != null)
		{
			currentScanningDepth.resetAllScanningDepths();
		}
		// The topology must also be a ScanningDepth, or this cast throws ClassCastException.
		currentScanningDepth = (ScanningDepth<?>) topologyToScan;
		scanning = false;
		// This wakes the thread from exchange or sleep. When called from the scanning thread
		// itself, the interrupt flag stays set, and the next sleep returns at once with
		// InterruptedException.
		interrupt();

		if (logger.isDebugEnabled()) logger.debug("Scanning reset.");
		logState();
	}

	/**
	 * Simply start scanning thread
	 * 
	 * @see java.lang.Thread#start()
	 */
	public void startScanning()
	{
		// This only sets the flag. The thread must already have been started with start().
		this.scanning = true;
	}

	/**
	 * Indicates whether current thread is scanning
	 * 
	 * @return true if the thread is scanning or false if not
	 */
	public boolean isScanning()
	{
		return scanning;
	}

	/** Sets the global topology to scan */
	public void setTopology(Topology hectorTopology)
	{
		this.topologyToScan = hectorTopology;
	}

	public void setContactorsCount(int count)
	{
		contactorsCount = count;
	}

	public int getContactorsCount()
	{
		return contactorsCount;
	}

	public void setScanningMode(int scanningMode)
	{
		this.scanningMode = scanningMode;
	}

	public int getScanningMode()
	{
		return scanningMode;
	}

	public void setAutoScanning(boolean autoScanning)
	{
		this.autoScanning = autoScanning;
	}

	public boolean getAutoScanning()
	{
		return autoScanning;
	}

	public void setAutoScanningSpeed(int autoScanningSpeed)
	{
		this.autoScanningSpeed = autoScanningSpeed;
	}

	public int getAutoScanningSpeed()
	{
		return autoScanningSpeed;
	}

	public void setMaxAutoScans(int maxAutoScans)
	{
		this.maxAutoScans = maxAutoScans;
	}

	public int getMaxAutoScans()
	{
		return maxAutoScans;
	}

	public void setContinuationMode(int mode)
	{
		this.continuationMode = mode;
	}

	public int getContinuationMode()
	{
		return continuationMode;
	}

	public void setAudioScanning(int audioScanning)
	{
		this.audioScanning = audioScanning;
	}

	public int getAudioScanning()
	{
		return audioScanning;
	}

	/**
	 * Lists the thread's state
	 */
	private void logState()
	{
		if (logger.isDebugEnabled()) logger.debug("Thread state: stop: " + this.stop + " - scanning: " + this.scanning + " - contactor: " + this.contactor);
	}
}
