/*
 * Contract for a UI element the scanner can highlight, activate and announce.
 */
package ch.fst.hector.ui.scan;

public interface Hilitable {

	public void hilite(boolean state);

	public void doAction();
	
	public String getSpeakable();

}
