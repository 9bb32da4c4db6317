package ch.fst.hector.ui;

import ch.fst.hector.ui.scan.Hilitable;
import ch.fst.hector.ui.workspace.WorkSpace;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

/**
 * A rounded text button used as the keypad graphic item.
 * 
 */
public abstract class TextButton implements Hilitable, Drawable {
	/** Generic logger. */
	static Logger logger = Logger.getLogger(TextButton.class);

	// Contraste du bouton en relief - couleur positive
	protected final static int[] CONTRAST_HIGH = { 0x00, 0xFF };

	// Contraste du bouton en relief - couleur positive
	protected final static int[] CONTRAST_MIDDLE = { 0x44, 0xFF };

	// Contraste du bouton en relief - couleur positive
	protected final static int[] CONTRAST_LOW = { 0x88, 0xFF };

	// la taille par défaut du coin des boutons (to be set)
	public static int globalArcSize = 0;

	/** The hosting window composite. */
	protected Composite composite;

	/** Whether the button is pressed. */
	protected boolean down;

	/** The text content for this button. */
	private String text;

	private Point size;

	private Point location;

	int depth;

	/* Listeners associated with this button. */
	private PaintListener paintListener;

	private MouseAdapter actionMouseAdapter;

	/**
	 * Pushes the Drawable location and size onto the composite before repainting it.
	 */
	@Override
	public void redraw() {
		if (!composite.isDisposed()) {
			composite.setLocation(getLocation());
			composite.setSize(getSize());
			forceRepaint();
		}
	}

	public Composite getComposite() {
		return composite;
	}

	public int getDepth() {
		return this.depth;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	/*
	 * **************************
	 * ********************
	 * Méthodes définies dans les sous-classes
	 * *****************************
	 * *********************
	 */

	protected abstract String getText();

	protected abstract void executeAction();

	protected abstract Color downColor();

	protected abstract Color upColor();

	protected abstract Font getFont();

	
	/**
	 * Construction du composant graphique associé au bouton. Les méthodes getXX()
	 * permettent de récupérer des informations graphiques générales. Les méthodes
	 * xxColor() permettent de récupérer les couleurs "actives" suivant l'état du
	 * bouton. Rappel : les couleurs doivent être disposées par le conteneur.
	 */
	private void build(final Composite parent) {
		// With a null or disposed parent no composite is created and composite stays null. The
		// other methods use it directly, so a live parent is a precondition.
		if (parent != null && !parent.isDisposed()) {
			composite = new Composite(parent, SWT.NONE);
			composite.setBackgroundMode(SWT.INHERIT_DEFAULT);
			composite.addPaintListener(paintListener); //make the button be redrawn
			enableAction();
			// Lets code that holds only the composite find its button.
			composite.setData(this);
			// Created hidden; the caller has to make it visible.
			composite.setVisible(false); // will have to be made visible
		}
	}

	public void unbuild() {
		if (this.composite != null && !this.composite.isDisposed()) {
			this.composite.dispose();
		}
	}

	public void enableAction() {
		this.composite.addMouseListener(actionMouseAdapter);
	}

	public void disableAction() {
		this.composite.removeMouseListener(actionMouseAdapter);
	}

	/** Constructor. */
	public TextButton(final Composite parent) {
		// Listeners must exist before build, which registers them on the new composite.
		initListeners();
		build(parent);
	}

	/** Associate the various event listeners. */
	private void initListeners() {
		paintListener = new PaintListener() {
			public void paintControl(final PaintEvent paintEvent) {
				handlePaint(paintEvent.gc);
			}
		};

		actionMouseAdapter = new MouseAdapter() {
			public void mouseDown(final MouseEvent mouseEvent) {
				setDownState(true);
				// The pressed state is set before the action runs, so the action sees down as
				// true.
				executeAction();
			}

			public void mouseUp(final MouseEvent mouseEvent) {
				setDownState(false);
			}
		};
	}

	/** Draw the button (background and text). */
	protected void handlePaint(final GC gc) {
		paintBackground(gc, WorkSpace.ROUNDED, WorkSpace.RELIEF, getContrast(WorkSpace.CONTRAST));
		paintText(gc);
	}

	/** Retrieve the possible level of contrast. */
	private int[] getContrast(final int contrast) {
		// 0, 1 and 2 select high, middle and low contrast. Any other value falls back to middle.
		switch (contrast) {
			case 0: {
				return CONTRAST_HIGH;
			}
			case 1: {
				return CONTRAST_MIDDLE;
			}
			case 2: {
				return CONTRAST_LOW;
			}
			default: {
				return CONTRAST_MIDDLE;
			}
		}
	}

	/** Draw the background. */
	private void paintBackground(final GC gc, final boolean rounded,
			final boolean relief, final int[] contrast) {
		gc.setAntialias(SWT.ON);

		// la largeur de la bordure est de 1 pixel
		Color color = down ? downColor() : upColor();
		// Shapes are drawn one pixel smaller than the control so the 1-pixel border stays inside
		// it.
		int width = size.x - 1;
		int height = size.y - 1;
		int arc = (rounded ? globalArcSize : 0);

		// Fill the button background
		if (relief) {
			// The relief gradient is drawn over a white base fill.
			gc.setBackground(UIFactory.whiteColor());
			gc.fillRoundRectangle(0, 0, width, height, arc, arc);
			// Pressing swaps the ends, so the gradient reverses while down. With CONTRAST_MIDDLE
			// it runs 0x44 to 0xFF when up and 0xFF to 0x44 when down.
			int startAlpha = down ? contrast[1] : contrast[0];
			int endAlpha = down ? contrast[0] : contrast[1];
			gc.setBackgroundPattern(UIFactory.newVerticalPattern(gc.getDevice(),
					size.y, color, startAlpha, color, endAlpha));
		} 
		else {
			gc.setBackground(color);
		}
		gc.fillRoundRectangle(0, 0, width, height, arc, arc);
		gc.drawRoundRectangle(0, 0, width, height, arc, arc);

		// Fill the button border
		if (relief) {
			if (down) {
				gc.setForegroundPattern(UIFactory.newVerticalPattern(
						gc.getDevice(), size.y, color, UIFactory.whiteColor()));
			} 
			else {
				gc.setForegroundPattern(UIFactory.newVerticalPattern(
						gc.getDevice(), size.y, UIFactory.whiteColor(), color));
			}
			// The inner border is inset one pixel and two pixels smaller, so it sits inside the
			// outer one.
			gc.drawRoundRectangle(1, 1, width - 2, height - 2, arc, arc);
		}
	}

	/** Draw the text inside the button. */
	private void paintText(final GC gc) {
		// text stays null until updateAndRedraw runs, so no text is drawn before then.
		if (text != null) {
			gc.setForeground(UIFactory.blackColor());
			gc.setFont(getFont());
			gc.drawText(this.text, location.x, location.y, true);
		}
	}

	/** Recompute size, text and text location, then redraw. */
	public void updateAndRedraw(final GC gc) {
		if (logger.isDebugEnabled()) {
			logger.debug("Update and redraw: " + this);
		}
		// Order matters: getLocation(gc) reads size and text, so both are refreshed first.
		size = getSize();
		text = getText();
		location = getLocation(gc);
		redraw();
	}

	/** Compute the location for any text. */
	private Point getLocation(final GC gc) {
		// Compute the text size
		Point textSize = gc.stringExtent(text);
		// Text is centred unless it leaves less than 2 pixels on each side. Size 100x30 with text
		// 40x14 gives (30, 8). Text 120 wide is pinned at left 2, and text too tall sits 2 pixels
		// above the bottom.
		int left = (textSize.x > size.x - 4) ? 2 : (size.x - textSize.x) / 2;
		int top = (textSize.y > size.y - 4) ? size.y - textSize.y - 2 : (size.y
				- textSize.y) / 2;
		return new Point(left, top);
	}

	public void setDownState(final boolean down) {
		// Repaints only when the state actually changes.
		if (this.down != down) {
			this.down = down;
			forceRepaint();
		}
	}

	public void forceRepaint() {
		if (!composite.isDisposed()) {
			composite.redraw();
		}
	}
}
