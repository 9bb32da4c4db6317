package ch.fst.hector.ui;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

/**
 * Drawable is a widget that can be drawn on screen.
 */
public interface Drawable {
	/** The widget can be redrawn. */
	public void redraw();

	/** Retrieve (if any) the hosting composite. */
	public Composite getComposite();

	/** Get the drawing depth. */
	public int getDepth();

	/** Modify the drawing depth. */
	public void setDepth(int depth);

	/**
	 * Get the display width.
	 */
	public int getWidth();

	/**
	 * Get the display height.
	 */
	public int getHeight();

	/**
	 * Get the display dimension.
	 */
	public Point getSize();

	/**
	 * Get the left coordinate.
	 */
	public int getLeft();

	/**
	 * Get the top coordinate.
	 */
	public int getTop();

	/**
	 * Get the display location.
	 */
	public Point getLocation();

	/**
	 * Retrieve the width of the parent (likely the screen).
	 */
	public int getParentWidth();

	/**
	 * Get the height of the parent.
	 */
	public int getParentHeight();
}
