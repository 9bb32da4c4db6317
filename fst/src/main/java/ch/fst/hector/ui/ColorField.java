package ch.fst.hector.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TypedListener;

/**
 * A SWT composite that emulates a color selector / editor field.
 */
public class ColorField extends Composite {
	protected int width;
	protected int height;
	protected Color color;

	public ColorField(Composite parent) {
		super(parent, SWT.BORDER);

		addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent mouseEvent) {
				handleMouseUp();
			}
		});

		addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent pe) {
				paintColorField(pe);
			}
		});
	}

	protected void handleMouseUp() {
		ColorDialog colorDialog = new ColorDialog(getShell());
		// The dialog is seeded with the current color only while there is one alive; a disposed
		// Color cannot report its RGB.
		if (color != null && !color.isDisposed())
			colorDialog.setRGB(color.getRGB());
		RGB selectedColor = colorDialog.open();
		if (selectedColor != null) {
			// setColor keeps its own copy, and disposes the current color.
			Color newColor = new Color(getDisplay(), selectedColor.red, selectedColor.green, selectedColor.blue);
			setColor(newColor);
			newColor.dispose();
			// Listeners added through addModifyListener are told of the change only after the new
			// color is stored.
			notifyListeners(SWT.Modify, new Event());
		}
	}

	protected void paintColorField(PaintEvent pe) {
		if (color != null && !color.isDisposed()) {
			GC gc = pe.gc;
			// With margin 5 the swatch starts at (5, 5) and is 12 pixels narrower and shorter than
			// the field: a 100x30 field paints an 88x18 rectangle.
			int margin = 5;
			int wholeMargin = 2 * (margin + 1);
			gc.setForeground(color);
			gc.fillRectangle(margin, margin, width - wholeMargin, height - wholeMargin);
		}
	}

	public Point computeSize(int wHint, int hHint) {
		return computeSize(wHint, hHint, false);
	}

	/**
	 * Hints are ignored. The preferred size is whatever setSize last stored, which is 0x0 until
	 * then.
	 */
	public Point computeSize(int wHint, int hHint, boolean changed) {
		return new Point(width, height);
	}

	/**
	 * Only records the size used for layout and painting; the control's own bounds are not changed
	 * here.
	 */
	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * Adds the listener to the collection of listeners who will be notified
	 * when the receiver's color is modified, by sending it one of the messages
	 * defined in the <code>ModifyListener</code> interface.
	 * 
	 * @param listener
	 *            the listener which should be notified
	 * 
	 * @see ModifyListener
	 */
	public void addModifyListener(ModifyListener listener) {
		checkWidget();
		TypedListener typedListener = new TypedListener(listener);
		addListener(SWT.Modify, typedListener);
	}

	public void setColor(Color color) {
		if (this.color != null && color != this.color) {
			this.color.dispose();
		}
		// Always stores a private copy, so the caller keeps the passed Color and must dispose it.
		// The copy is disposed on the next change.
		this.color = new Color(color.getDevice(), color.getRed(), color.getGreen(), color.getBlue());
		setBackground(this.color);
	}

	public Color getColor() {
		return color;
	}
}
