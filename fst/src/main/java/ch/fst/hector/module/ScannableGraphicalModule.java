/*
 * Base for graphical modules whose items are text buttons that can be scanned. buildModuleUI
 * creates the item list, redrawModule rebuilds a relative font and repaints every item through a
 * GC set to that font, and unbuildModuleUI clears the items and disposes both colors and the font.
 * The module owns its up and down colors: each setter disposes the previous color before storing
 * the new one. While items are disabled, the up color reads as white.
 */
package ch.fst.hector.module;

import ch.fst.hector.event.data.ContactorData;
import ch.fst.hector.ui.TextButton;
import ch.fst.hector.ui.UIFactory;
import ch.fst.hector.ui.scan.Scannable;

import java.util.Iterator;
import java.util.LinkedList;

import org.apache.log4j.Logger;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;

public abstract class ScannableGraphicalModule<I extends TextButton> extends GraphicalModule implements Scannable {

	static Logger logger = Logger.getLogger(ScannableGraphicalModule.class);

	protected LinkedList<I> items;

	protected int currentScanningMode = 0;

	/**
	 * When true, getUpStateColor returns white instead of upStateColor.
	 */
	private boolean itemsDisabled;

	protected Color upStateColor;

	protected Color downStateColor;

	/**
	 * Rebuilt on every redrawModule; getRelativeFont hands out this same instance.
	 */
	private Font tmpRelativeFont;

	public ScannableGraphicalModule(String moduleFileName, String language) {

		super(moduleFileName, language);
	}

	@Override
	public int getScanningMode() {

		return currentScanningMode;
	}

	@Override
	public void buildModuleUI() {

		// The list exists only after this runs, so redrawModule and forceRedraw need buildModuleUI
		// to be called first.
		items = new LinkedList<I>();
	}

	@Override
	public void unbuildModuleUI() {

		if (logger.isDebugEnabled())
			logger.debug("Unbuilding...");

		items.clear();
		downStateColor.dispose();
		upStateColor.dispose();
		tmpRelativeFont.dispose();
	}

	@Override
	public void redrawModule() {

		if (logger.isDebugEnabled())
			logger.debug("Redrawing...");

		// Dispose old relative font:
		if (tmpRelativeFont != null)
			tmpRelativeFont.dispose();

		// Calculate the new relative font to be used with items:
		tmpRelativeFont = getRelativeFont(fontName, relFontSize, fontStyle);

		// Get the GC of the shell:
		GC gc = new GC(composite.getShell());

		// Set the new font:
		gc.setFont(tmpRelativeFont);

		// Redraw items:
		Iterator<I> itemsIterator = items.iterator();
		while (itemsIterator.hasNext()) {
			itemsIterator.next().updateAndRedraw(gc);
		}

		// Dispose GC object:
		gc.dispose();
	}

	public void forceRedraw() {

		Iterator<I> buttonsIterator = items.iterator();
		while (buttonsIterator.hasNext()) {
			buttonsIterator.next().forceRepaint();
		}

		forceRepaint();
	}

	protected void updateItemsDisabled(ContactorData contactorData) {

		boolean newState = contactorData.impliesDisabling();

		// Redraws only on a change: going from false to true redraws once, and a second true does
		// nothing.
		if (newState != itemsDisabled) {
			itemsDisabled = newState;
			redraw();
		}
	}

	protected void setItemsDisabled(boolean state) {
		
		// Unlike updateItemsDisabled, this sets the flag without redrawing.
		itemsDisabled = state;
	}

	public Color getUpStateColor() {

		return (itemsDisabled ? UIFactory.whiteColor() : upStateColor);
	}

	public Color getDownStateColor() {

		return downStateColor;
	}

	public void setUpStateColor(Color upStateColor) {

		// A null argument is ignored and the current color stays; otherwise the old color is
		// disposed, so the module takes ownership of the one passed in.
		if (upStateColor != null) {
			if (this.upStateColor != null)
				this.upStateColor.dispose();

			this.upStateColor = upStateColor;
			redraw();
		}
	}

	public void setDownStateColor(Color downStateColor) {

		if (downStateColor != null) {
			if (this.downStateColor != null)
				this.downStateColor.dispose();

			this.downStateColor = downStateColor;
			redraw();
		}
	}

	/**
	 * Returns the actual calculated relative font to be used with ui keys.
	 * @return the actual calculated relative font.
	 */
	public Font getRelativeFont() {

		return tmpRelativeFont;
	}
}
