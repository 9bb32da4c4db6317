package ch.fst.hector.ui;

import ch.fst.hector.ui.window.WindowsManager;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TypedListener;

/**
 * A SWT composite that emulates a font selector / editor field.
 */
public class FontField extends Composite {
	private static Logger logger = Logger.getLogger(FontField.class);
	// spacing around the text
	protected static int margin = 5;
	protected Font font;

	/**
	 * Execute a user interaction to choose a font for this field.
	 */
	void doChooseFont() {
		// Only the first FontData seeds the chooser. A null result leaves the field unchanged and
		// fires no event.
		FontData selectedFontData = WindowsManager.displayFontChooser(font != null ? font.getFontData()[0] : null);
		if (logger.isDebugEnabled()) {
			logger.debug("Chosen font: " + selectedFontData);
		}
		if (selectedFontData != null) {
			// setFont keeps its own copy, and releases the current font.
			Font newFont = new Font(getDisplay(), selectedFontData);
			setFont(newFont);
			newFont.dispose();

			redraw();
			// Fired after the new font is stored, so listeners calling getFont see the new value.
			notifyListeners(SWT.Modify, new Event());
		}
	}

	/**
	 * create a new font composite field.
	 */
	public FontField(Composite parent) {
		super(parent, SWT.BORDER);

		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(final MouseEvent mouseEvent) {
				doChooseFont();
			}
		});

		addPaintListener(new PaintListener() {
			@Override
			public void paintControl(final PaintEvent e) {
				if (font != null) {
					GC gc = e.gc;
					// getFont is overridden to return this field's own font, not the widget
					// default.
					gc.setFont(getFont());
					gc.drawString(getFontDescription(), margin, margin, true);
				}
			}
		});
	}

	/**
	 * The text description for the field.
	 */
	protected String getFontDescription() {
		// For example, a 12-point Serif font gives "Serif (12pts)". A null font gives the
		// placeholder text.
		return (font != null) ? font.getFontData()[0].getName() + " ("
				+ font.getFontData()[0].getHeight() + "pts)" : "<No font>";
	}

	/**
	 * Compute the necessary size required to draw this composite.
	 */
	public Point computeSize(int wHint, int hHint) {
		return computeSize(wHint, hHint, false);
	}

	/**
	 * Compute the necessary size required to draw this composite. This is
	 * computed with an extra margin around the text.
	 */
	public Point computeSize(final int wHint, final int hHint,
			final boolean changed) {
		// check the graphical context to get the space necessary
		GC testGraphicalContext = new GC(this);
		// A null font makes the GC measure with its default font, which matches the "<No font>"
		// text.
		testGraphicalContext.setFont(font);

		// compute the space required and add appropriate margin
		Point fontAreaSize = testGraphicalContext.textExtent(getFontDescription());
		// The GC holds a native resource and is disposed before returning.
		testGraphicalContext.dispose();
		// Hints are ignored. With margin 5, text measuring 80x15 gives a preferred size of 90x25.
		return new Point(fontAreaSize.x + 2 * margin, fontAreaSize.y + 2
				* margin);
	}

	/**
	 * Adds the listener to the collection of listeners who will be notified
	 * when the receiver's font is modified, by sending it one of the messages
	 * defined in the <code>ModifyListener</code> interface.
	 * 
	 * @param listener
	 *            the listener which should be notified
	 * 
	 * @see ModifyListener
	 */
	public void addModifyListener(final ModifyListener listener) {
		checkWidget();
		TypedListener typedListener = new TypedListener(listener);
		addListener(SWT.Modify, typedListener);
	}

	/**
	 * Modify the font for this widget.
	 */
	public void setFont(final Font font) {
		// dispose previous font
		if (this.font != null && font != this.font) {
			this.font.dispose();
		}
		// Stores a copy, so the caller still owns the passed Font.
		this.font = new Font(font.getDevice(), font.getFontData());
		redraw();
	}

	/**
	 * Get the font associated with this widget.
	 */
	public Font getFont() {
		return font;
	}
}
