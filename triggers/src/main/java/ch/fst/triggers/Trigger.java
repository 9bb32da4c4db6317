package ch.fst.triggers;

import ch.fst.hector.Hector;
import ch.fst.hector.Utils;
import ch.fst.hector.event.EventsManager;
import ch.fst.hector.event.data.ContactorData;
import ch.fst.hector.sound.SoundNotFoundException;
import ch.fst.hector.sound.SoundPlayer;
import ch.fst.hector.sound.SoundResource;
import ch.fst.hector.ui.scan.Hilitable;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;

/**
 * Turns press/release events for one mouse button into trigger actions. A press can be held back
 * by a threshold, repeated, or locked out for an inter delay after the last release. All delays
 * are in milliseconds and run on one shared scheduler.
 */
public class Trigger {

	static Logger logger = Logger.getLogger(Trigger.class);
	
	/** The trigger purpose constants and converter */
	public static int MOUSE = 1;
	public static int CONTACTOR_1 = 2;
	public static int CONTACTOR_2 = 3;
	
	public static String MOUSE_STR = "mouse";
	public static String CONTACTOR_1_STR = "contactor_1";
	public static String CONTACTOR_2_STR = "contactor_2";
	
	/**
	 * Unknown purposes map to "".
	 */
	public static String purpose2String(int purpose) {
		return purpose == MOUSE ? MOUSE_STR : 
				(purpose == CONTACTOR_1 ? CONTACTOR_1_STR : 
				(purpose == CONTACTOR_2 ? CONTACTOR_2_STR : ""));
	}
	
	/**
	 * Unknown strings map to 0, and a null string throws a NullPointerException.
	 */
	public static int string2Purpose(String string) {
		return string.equals(MOUSE_STR) ? MOUSE : 
				(string.equals(CONTACTOR_1_STR) ? CONTACTOR_1 : 
				(string.equals(CONTACTOR_2_STR) ? CONTACTOR_2 : 0));
	}
	
	/** 
	 * Scheduling thread
	 */
	private static ScheduledExecutorService scheduler;
	
	/** Starts the scheduler thread */
	public static void startScheduler() {
		// A single thread, so scheduled trigger tasks run one at a time. This must be called
		// before any trigger with a threshold, repetition or inter delay gets an event.
		scheduler = Executors.newScheduledThreadPool(1);
	}
	
	/** Stops the scheduler thread */
	public static void stopScheduler() {
		// Interrupts a running task; schedule calls made afterwards are rejected. There is none
		// before the first start.
		if (scheduler != null)
			scheduler.shutdownNow();
	}
	
	/** the mouse button this trigger listens to */
	private int button;
	/** the contactor this trigger is associated with */
	private int purpose;
	/** the mode of the trigger */
	private boolean mode;
	/** the minimum duration */
	private int threshold;
	/** the minimum duration between two events */
	private long interDelay;
	/** the repetition delay, 0 for no repeat */
	private int repetitionDelay;
	
	private long lastDownTime;	// the time of the last down event
	private long lastUpTime;	// the time of the last up event
	
	private SoundResource beepSound;
	private SoundPlayer beepPlayer;
	private int beepVolume;
	
	/** current state up/down of the trigger */
	private boolean currentState;
	
	private Hilitable mouseItemToTrigger;
	/**
	 * Holds only the latest pending task, which the next event on this button cancels.
	 */
	private ScheduledFuture<?> scheduledFuture;

	@Override
	public String toString() {
		return "Button " + button + " (" + purpose2String(purpose) + "-" + ContactorData.mode2String(mode)
				+ "/" + threshold + "/" + repetitionDelay + "/" + interDelay + ")";
	}
	
	/**
	 * Sets this trigger mode
	 * @param mode
	 */
	public void setMode(boolean mode) {
		this.mode = mode;
		resetMode();
	}
	
	/**
	 * Gets this trigger mode
	 * @return this trigger mode
	 */
	public boolean getMode() {
		return mode;
	}
	
	/** Resets the trigger state to the initial mode */
	public void resetMode() {
		// The state starts as the negation of the mode, and setMode always calls this so the two
		// stay paired.
		currentState = !mode;
	}
	
	/**
	 * Sets this trigger threshold
	 * @param threshold
	 */
	public void setThreshold(int threshold) {
		this.threshold = threshold;
		// Backdates the last down by one threshold, e.g. threshold 100 at time 5000 gives 4900.
		lastDownTime = Utils.getMillis() - this.threshold;
	}
	
	/**
	 * @return this trigger threshold
	 */
	public int getThreshold() {
		return threshold;
	}
	
	/** @return true is the trigger has a threshold time */
	public boolean hasThreshold() {
		if (threshold > 0)
			return true;
		return false;
	}
	
	/**
	 * Sets this trigger minimum inter delay
	 * @param delay
	 */
	public void setInterDelay(int delay) {
		interDelay = delay;
	}

	/**
	 * @return this trigger inter delay
	 */
	public int getInterDelay() {
		return (int)interDelay;
	}
	
	/** @return true is the trigger has a minimum inter delay */
	public boolean hasInterDelay() {
		if (interDelay > 0)
			return true;
		return false;
	}
	
	/**
	 * Sets this trigger repetition delay
	 * @param delay
	 */
	public void setRepetitionDelay(int delay) {
		repetitionDelay = delay;
	}
	
	/**
	 * @return this trigger repetitionDelay delay
	 */
	public int getRepetitionDelay() {
		return repetitionDelay;
	}

	/** @return true is this trigger has a repetition delay */
	public boolean hasRepetitionDelay() {
		if (repetitionDelay > 0)
			return true;
		return false;
	}
	
	/**
	 * Sets this trigger purpose
	 * @param purpose
	 */
	public void setPurpose(int purpose) {
		this.purpose = purpose;
	}
	
	/** @return this trigger purpose */
	public int getPurpose() {
		return purpose;
	}
	
	/** Sets this trigger button */
	public void setButton(int button) {
		this.button = button;
	}
	
	/** @return this trigger button */
	public int getButton() {
		return button;
	}

	/**
	 * Sets this trigger beep sound
	 * @param beepSound
	 */
	public void setBeepSound(SoundResource beepSound) {
		this.beepSound = beepSound;
	}
	
	/**
	 * @return the assigned beep sound name
	 */
	public String getBeepName() {
		return beepSound.getFileName();
	}
	
	/**
	 * Sets this trigger beep Volume
	 * @param volume
	 */
	public void setBeepVolume(int volume) {
		this.beepVolume = volume;
	}
	
	/**
	 * @return this trigger Volume
	 */
	public int getBeepVolume() {
		return beepVolume;
	}

	/**
	 * Sets this trigger beep player
	 * @param beepPlayer
	 */
	public void setBeepPlayer(SoundPlayer beepPlayer) {
		this.beepPlayer = beepPlayer;
	}

	/** Handle the corresponding UI event */
	public void handleEvent(Event event) {
		if (event.button == button) {
			// Any press or release of this button cancels the pending task. Releasing before the
			// threshold therefore drops the delayed action, and releasing stops a repetition.
			if (scheduledFuture != null)
				scheduledFuture.cancel(true);
			if (eventIsDown(event))
				doDownEvent(event);
			else if (eventIsUp(event))
				doUpEvent(event);
		}
	}
	
	/**
	 * A down is accepted only when the state is up and more than interDelay ms have passed since
	 * the last up. The item is highlighted even when the down is ignored.
	 */
	private void doDownEvent(Event event) {
		setMouseItem(event);
		hiliteMouseItem(true);
		// If the current state is up and the inter delay have passed
		if (currentState == ContactorData.UP &&
				event.time - lastUpTime > interDelay) {
			currentState = ContactorData.DOWN;
			if (hasThreshold()) {
				scheduledFuture = scheduler.schedule(
						newAutoDownTrigger(), threshold, TimeUnit.MILLISECONDS);
			}
			else
				doEventTrigger();
			// Only accepted downs update this time.
			lastDownTime = event.time;
		}
		else
			if (logger.isDebugEnabled())
				logger.debug("InterDelay time not reached.");
	}
	
	private void doUpEvent(Event event) {
		if (logger.isDebugEnabled())
			if (currentState == ContactorData.DOWN &&
					event.time - lastDownTime < threshold)
				logger.debug("Threshold time not reached.");
		// An up is always accepted, even without a preceding down.
		currentState = ContactorData.UP;
		if (hasInterDelay()) {
			// The READY up event is sent interDelay ms later unless another event on this button
			// cancels it first.
			scheduledFuture = scheduler.schedule(
					newAutoUpTrigger(), interDelay, TimeUnit.MILLISECONDS);
			// Signal that we're waiting for something... blocking the down contactor
			EventsManager.sendEvent(TriggersManager.name, new ContactorData(1, ContactorData.DOWN, ContactorData.WAITING));
		}
		lastUpTime = event.time;
		hiliteMouseItem(false);
	}
		
	// Run once for an automatic down trigger
	private Runnable newAutoDownTrigger() {
		return new Runnable() {
			public void run() {
				doEventTrigger();
			}
		};
	}
	
	// Run once for an automatic up trigger
	private Runnable newAutoUpTrigger() {
		return new Runnable() {
			public void run() {
				// The event is sent from the UI thread
				Hector.exec(new Runnable() {
					public void run() {
						EventsManager.sendEvent(TriggersManager.name, new ContactorData(getPurposeContactor(), ContactorData.UP, ContactorData.READY));					
					}});
			}
		};
	}

	private void setMouseItem(Event event) {
		if (purpose == MOUSE) {
			mouseItemToTrigger = isHilitable(event) ? getHilitable(event) : null;
		}
	}

	private boolean isHilitable(Event event) {
		return (event.widget.getData() instanceof Hilitable);
	}

	private Hilitable getHilitable(Event event) {
		return (Hilitable)event.widget.getData();
	}

	private void hiliteMouseItem(boolean state) {
		if (mouseItemToTrigger != null)
			mouseItemToTrigger.hilite(state);
	}
	
	/**
	 * Runs on the caller's thread when there is no threshold, otherwise on the scheduler thread.
	 */
	void doEventTrigger() {
		if (logger.isDebugEnabled())
			logger.debug("Doing trigger: " + toString());
		if (hasBeep())
			beep();
		if (hasRepetitionDelay()) {
			// The next run is scheduled before the action, so it repeats every repetitionDelay ms
			// until the next event on this button cancels it.
			scheduledFuture = scheduler.schedule(
					newAutoDownTrigger(), repetitionDelay, TimeUnit.MILLISECONDS);
			if (logger.isDebugEnabled())
				logger.debug("Repeating...");
		}
		if (purpose == MOUSE)
			doMouseTrigger();
		else
			doContactorTrigger();
	}

	private void doMouseTrigger() {
		if (mouseItemToTrigger != null)
			mouseItemToTrigger.doAction();
	}

	private void doContactorTrigger() {
		// The contactor event is posted on the UI thread, whichever thread triggered it.
		Hector.exec(new Runnable() {
			public void run() {
				EventsManager.sendEvent(TriggersManager.name, new ContactorData(getPurposeContactor(), ContactorData.DOWN, ContactorData.READY));					
			}});
	}

	int getPurposeContactor() {
		// Any purpose other than CONTACTOR_1, MOUSE included, maps to contactor 2.
		return (purpose == CONTACTOR_1) ? 1 : 2;
	}

	private boolean eventIsUp(Event event) {
		// With mode true the release is the up; with mode false the roles swap and the press
		// counts as up.
		if (event.type == (mode ? SWT.MouseUp : SWT.MouseDown))
			return true;
		return false;
	}

	private boolean eventIsDown(Event event) {
		// With mode true the press is the down; with mode false the release counts as down.
		if (event.type == (mode ? SWT.MouseDown : SWT.MouseUp))
			return true;
		return false;
	}

	public boolean hasBeep() {
		if (getBeepVolume() > 0)
			return true;
		return false;
	}

	private void beep() {
		// The volume is set on the player before each play. A missing sound is logged and not
		// thrown.
		beepPlayer.setVolume(beepVolume);
		try {
			beepPlayer.asyncPlaySound(beepSound);
		} catch (SoundNotFoundException snfe) {
			Utils.logError(logger, snfe);
		}
	}
}
