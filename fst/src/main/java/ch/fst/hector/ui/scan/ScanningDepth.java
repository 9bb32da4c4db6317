/*
 * Models one level of the scanning tree used to step through the UI, where depth 0 marks the root.
 * Each level keeps a singly linked chain of children (firstScannableItem, then each
 * nextBrotherScannableItem) and a cursor, currentScannedItem, where null means the whole level is
 * highlighted. scanNextItem moves the cursor, and hiliteCurrentItem and getAudioScan report it.
 * selectCurrentItem either acts on an item or picks another level to scan, which the caller
 * collects with hasNewScanningDepth then getNewScanningDepth.
 */
package ch.fst.hector.ui.scan;

import org.apache.log4j.Logger;

public abstract class ScanningDepth<SD extends ScanningDepth> {

    static Logger logger = Logger.getLogger(ScanningDepth.class);

	public static final int NO_SOUND = 0;
	public static final int OUT_SOUND = 1;
	public static final int IN_SOUND = 2;
	public static final int SPEECH_SOUND = 3;

	/**
	 * Static and shared by every level; spoken by getScannedSpeakable when the cursor is on the
	 * level itself rather than a child.
	 */
	public static String returnMessage;

	protected ScanningDepth nextBrotherScannableItem;

	protected SD firstScannableItem;
	protected SD lastScannableItem;

    protected ScanningDepth currentScannedItem;

	/**
	 * Static, so one counter serves every level: scanNextItem bumps it each time a cycle restarts
	 * at the first child, and any reset zeroes it for all levels.
	 */
	protected static int scansCount = 0;

	private ScanningDepth parentScanningDepth;
	private ScanningDepth newScanningDepth;

	public ScanningDepth() {
		resetScannableItems();
	}

	public ScanningDepth(ScanningDepth parentScanningDepth) {
		this();
		setParentScanningDepth(parentScanningDepth);
	}

	public String toString() {
		ScanningDepth traverser = firstScannableItem;
		String selected;
		String stringValue = "";
		while (traverser != null) {
			selected = (traverser == currentScannedItem) ? "*" : "";
			// With children a and b and the cursor on a, this yields [*a*][b].
			stringValue += itemsSeparator(true) + selected + traverser + selected + itemsSeparator(false);
			traverser = traverser.getNextBrotherItem();
		}
		return stringValue;
	}
	
	protected String itemsSeparator(boolean begin) {
		return (begin) ? "[" : "]";
	}

	public abstract int getDepth();

	public abstract String getSpeakable();

	/**
	 * Cursor cycle for children A and B: null goes to A and counts a pass, A goes to B, B goes to
	 * null (whole level), then A again with the count at 2.
	 */
	public void scanNextItem() {
		if (needScanningCycleRestart()) {
			currentScannedItem = firstScannableItem;
			scansCount++;
		}
		else {
			currentScannedItem = currentScannedItem.getNextBrotherItem();
		}
	}

	public boolean needScanningCycleRestart() {
		if (currentScannedItem == null) {
			return true;
		}
		else {
			return false;
		}
	}

	public void doAction() {
		if (currentScannedItem != null) {
			currentScannedItem.doAction();
		}
		resetScansCount();
	}

	public boolean needScanning() {
		return hasMoreThanOneItems();
	}

	public SD getFirstScannableItem() {
		return firstScannableItem;
	}
	
	/**
	 * Returns false only when an item acted under STOP_SCANNING. With no cursor, scanning moves up
	 * to the nearest ancestor with several children, or to the root. Otherwise it descends to the
	 * first level below the cursor with several children, and if there is none the item acts at
	 * once.
	 */
	public boolean selectCurrentItem(int continuationMode) {
		resetScansCount();
		if (currentScannedItem == null) {
			setNewScanningDepth(getParentScanningDepthNeedingScanning());
		}
		else {
			ScanningDepth scanningDepthNeedingScanning = currentScannedItem.getScanningDepthNeedingScanning(); 
			if (scanningDepthNeedingScanning == null) {
				currentScannedItem.doAction();
				// STOP and RESET both send scanning back to the root and reset each level on the
				// way up; CONTINUE leaves every cursor where it is.
				switch (continuationMode) {
				case Scannable.STOP_SCANNING:
					resetAllScanningDepths();
					return false;
				case Scannable.RESET_SCANNING:
					resetAllScanningDepths();
					return true;
				case Scannable.CONTINUE_SCANNING:
					return true;
				default:
					return true;
				}
			}
			setNewScanningDepth(scanningDepthNeedingScanning);
		}
		return true;
	}
	
	public void resetAllScanningDepths() {
		setNewScanningDepth(getRootScanningDepth());
	}

    public boolean hasScannableItems() {
        if (getFirstScannableItem() != null) {
            return true;
        }
        else {
            return false;
        }
    }

    public boolean hasOnlyOneItem() {
        if (hasScannableItems() && getFirstScannableItem().getNextBrotherItem() == null) {
            return true;
        }
        else {
            return false;
        }
    }

	public boolean hasMoreThanOneItems() {
		if (hasScannableItems() && !hasOnlyOneItem()) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * A level with two or more children is scanned itself, and a single child is passed through so
	 * one-item chains are skipped. No children gives null, which for an Item means act directly.
	 */
	private ScanningDepth getScanningDepthNeedingScanning() {
		if (needScanning()) {
			return this;
		}
		else {
			if (hasOnlyOneItem()) {
				ScanningDepth item = getFirstScannableItem();
				return item.getScanningDepthNeedingScanning();
			}
			else {
				return null;
			}
		}
	}
	
	private ScanningDepth getParentScanningDepthNeedingScanning() {
		// The root is its own parent, so the search ends there.
		if (getParentScanningDepth().needScanning() || getParentScanningDepth() == this) {
			return getParentScanningDepth();
		}
		else {
			return getParentScanningDepth().getParentScanningDepthNeedingScanning(); 
		}
	}

	/**
	 * Climbs to depth 0, resetting the cursor and scan count of each level it passes, so the root
	 * it returns starts a fresh scan.
	 */
	private ScanningDepth getRootScanningDepth() {
		resetThisScanningDepth();
		if (getDepth() == 0) {
			return this;
		}
		else {
			return parentScanningDepth.getRootScanningDepth();
		}
	}
	
	protected void resetParentsScansCounts() {
		resetScansCount();
		if (getDepth() != 0) {
			getParentScanningDepth().resetParentsScansCounts(); 
		}
	}

	public void hiliteAll(boolean state) {
		SD traverser = firstScannableItem;
		while (traverser != null) {
			traverser.hiliteAll(state);
			traverser = (SD)traverser.getNextBrotherItem();
		}
	}

    /**
     * In beep mode the tone tells whether the whole level (OUT_SOUND) or one child (IN_SOUND) is
     * under the cursor; speech mode always asks for speech.
     */
    public int getAudioScan(int audioScanningMode) {
        switch (audioScanningMode) {
            case Scannable.BEEP_SCAN:
                if (currentScannedItem == null) {
                    return ScanningDepth.OUT_SOUND;
                }
                else {
                    return ScanningDepth.IN_SOUND;
                }
            case Scannable.SPEECH_SCAN:
                return ScanningDepth.SPEECH_SOUND;
            default:
                return ScanningDepth.NO_SOUND;
        }
    }
    
	/**
	 * Returns the level that received the highlight: this one when the cursor is null, otherwise
	 * the current child.
	 */
	public ScanningDepth hiliteCurrentItem(boolean state) {
		if (currentScannedItem == null) {
			hiliteAll(state);
			return this;
		}
		else {
			currentScannedItem.hiliteAll(state);
			return currentScannedItem;
		}
	}

	public boolean hasNewScanningDepth() {
		if (newScanningDepth != null) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Read-once: a second call returns null until setNewScanningDepth is called again.
	 */
	public ScanningDepth getNewScanningDepth() {
		ScanningDepth newScanningDepth = this.newScanningDepth;
		this.newScanningDepth = null;
		return newScanningDepth;
	}

	public void setNewScanningDepth(ScanningDepth newScanningDepth) {
		this.newScanningDepth = newScanningDepth;
	}

	/**
	 * Appends at the tail through lastScannableItem without walking the chain; the first child
	 * added also becomes the cursor.
	 */
	public void addScannableItem(SD item) {
		if (firstScannableItem == null) {
			firstScannableItem = item;
			currentScannedItem = item;
		}
		else {
			lastScannableItem.setNextBrotherItem(item);
		}
		lastScannableItem = item;
	}

	public void resetScannableItems() {
		firstScannableItem = null;
	}

	public ScanningDepth getParentScanningDepth() {
		return parentScanningDepth;
	}

	/**
	 * A null parent makes the level its own parent, which is how upward searches stop at the root.
	 */
	public void setParentScanningDepth(ScanningDepth parentScanningDepth) {
		if (parentScanningDepth == null) {
			this.parentScanningDepth = this;
		}
		else {
			this.parentScanningDepth = parentScanningDepth;
		}
	}

	public ScanningDepth getScannedItem() {
		return currentScannedItem;
	}

    public String getScannedSpeakable() {
        if (currentScannedItem != null) {
            return currentScannedItem.getSpeakable();
        }
        else {
            return returnMessage;
        }
    }

	public int getScansCount() {
		return scansCount;
	}

	public void resetThisScanningDepth() {
		resetScansCount();
		currentScannedItem = null;
	}
	
	public void resetScansCount() {
		scansCount = 0;
	}

	public void setNextBrotherItem(ScanningDepth nextItem) {
		nextBrotherScannableItem = nextItem;
	}

	public ScanningDepth getNextBrotherItem() {
		return nextBrotherScannableItem;
	}

	/**
	 * Follows only the first child downward; an Item is never empty, so a level is non-empty when
	 * its first-child chain reaches an Item.
	 */
	public boolean isEmpty() {
		if (hasScannableItems()) {
			return getFirstScannableItem().isEmpty();
		}
		else {
			return true;
		}
	}

}
