/*
 * Leaf of the scanning tree at depth three: wraps one Hilitable, has no children, never needs
 * scanning and forwards highlighting, actions and speech to it.
 */
package ch.fst.hector.ui.scan;

public class Item extends ScanningDepth {

	public Hilitable item;

	public Item(ScanningDepth parentScanningDepth, Hilitable hilitableItem) {
		super(parentScanningDepth);
		item = hilitableItem;
	}

	public int getDepth() {
		return 3;
	}

	public void doAction() {
		item.doAction();
		// Then scan counts are cleared up to the root.
		getParentScanningDepth().resetParentsScansCounts();
	}
	
	public void hiliteAll(boolean state) {
		item.hilite(state);
	}
	
	public boolean isEmpty() {
		return false;
	}

	public boolean needScanning() {
		return false;
	}

	public String toString() {
		return item.toString();
	}

	public String getSpeakable() {
		return item.getSpeakable();
	}

	public Hilitable getItem() {
		return item;
	}
}
