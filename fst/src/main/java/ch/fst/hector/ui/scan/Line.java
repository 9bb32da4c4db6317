package ch.fst.hector.ui.scan;

public class Line extends ScanningDepth<Item> {

	public Line() {
	}

	public Line(ScanningDepth parentScanningDepth) {
		super(parentScanningDepth);
	}

	public int getDepth() {
		return 2;
	}

	/**
	 * With no current item, the first item acts, so selecting the line as a whole triggers its
	 * first entry; an empty line does nothing.
	 */
	public void doAction() {
		if (currentScannedItem != null) {
			currentScannedItem.doAction();
		}
		else if (hasScannableItems()) {
			getFirstScannableItem().doAction();
		}
		resetScansCount();
	}

	/**
	 * A line is announced as its first item; an empty line announces nothing.
	 */
	public String getSpeakable() {
		if (firstScannableItem != null) {
			return firstScannableItem.getSpeakable();
		}
		else {
			return "";
		}
	}
}
