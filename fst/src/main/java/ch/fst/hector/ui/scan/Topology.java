package ch.fst.hector.ui.scan;

/**
 * Root of the scan tree (depth 0) and its own parent. Its blocks wrap from last to first with no
 * whole-group step in between.
 */
public class Topology extends ScanningDepth<Block> {

	public Topology() {
		super(null);
	}

	public int getDepth() {
		return 0;
	}

    @Override
	public boolean needScanningCycleRestart() {
		if (currentScannedItem == null || currentScannedItem.getNextBrotherItem() == null) {
			return true;
		}
		else {
			return false;
		}
	}

    @Override
	public void resetThisScanningDepth() {
		super.resetThisScanningDepth();
		// After a reset the first block is current, not null.
		currentScannedItem = firstScannableItem;
	}

	public void addScannableItem(Block item) {
		super.addScannableItem(item);
		// The block added last becomes the current one.
		currentScannedItem = item;
	}

    @Override
	public String getSpeakable() {
		return "Hector";
	}
	
	@Override
	public void scanNextItem() {
		ScanningDepth startItem = currentScannedItem;
		super.scanNextItem();
		// Empty blocks are skipped, so the scan lands on a block with content, or back on the
		// block it started from when every block is empty.
		while (currentScannedItem.isEmpty() && currentScannedItem != startItem) {
			super.scanNextItem();
		}
	}
	
	@Override
	protected String itemsSeparator(boolean begin) {
		// Each block is printed on its own line, without brackets.
		return (begin) ? "" : "\n";
	}

}
