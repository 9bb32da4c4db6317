/*
 * Depth-one level of the scanning tree: holds Line children and speaks the localized name of its
 * NamedEntity.
 */
package ch.fst.hector.ui.scan;

import ch.fst.hector.localization.NamedEntity;

public class Block extends ScanningDepth<Line> {

	private NamedEntity entity;

	public Block(ScanningDepth parentScanningDepth, NamedEntity entity) {
		super(parentScanningDepth);
		this.entity = entity;
	}

	public int getDepth() {
		return 1;
	}

	public String getSpeakable() {
		return entity.getLocalizedName();
	}

}
