package ch.fst.hector.ui;

import ch.fst.hector.Hector;
import ch.fst.hector.config.PositionableConfig;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.w3c.dom.Node;

public interface Positionable extends Comparable<Positionable> {
	/**
	 * Load positions from the specified configuration.
	 * 
	 */
	public void loadPositions(PositionableConfig config);

	/**
	 * Load positions from the specified configuration.
	 * 
	 * @param config The object to read from the various attributes of the config file
	 * @param node What control are we trying to read.
	 */
	public void loadPositions(PositionableConfig config, Node node);

	/**
	 * Store the current positions inside the specified configuration.
	 */
	public void storePositions(PositionableConfig config);

	/**
	 * Store the positions inside the specified configuration.
	 * 
	 * @param config
	 *            What to store.
	 * @param node
	 *            What control are we trying to store.
	 */
	public void storePositions(PositionableConfig config, Node node);

	/**
	 * Instruct the positions are changed dynamically by some control.
	 */
	public void enableDynamicPositioning();

	/**
	 * The positioning is performed dynamically do not perform any operation.
	 */
	public void disableDynamicPositioning();

	/**
	 * They are several ways to position a Module (arrangement). This method
	 * moves the current module from the specified RelativePoint.
	 * 
	 * @param point
	 *            The relative position from which the module is arranged.
	 */
	public void move(RelPoint point);

	/**
	 * They are several ways to position a Module. This methods resize the
	 * current module from the specified RelativePoint.
	 * 
	 * @param point
	 *            The relative position from which the module is arranged
	 */
	public void resize(RelPoint point);

	/**
	 * Indicate wheter the positioning mode indicates a moving or a resizing.
	 * 
	 * @param mode
	 *            [MOVE | RESIZE]_MODE
	 * @return Whether the positioning mode indicates a moving or a resizing.
	 */
	public boolean isInPositioningMode(int mode);

	/** Cursor for resizing */
	static public Cursor VERTICAL_CURSOR = Hector.hectorDisplay.getSystemCursor(
			SWT.CURSOR_SIZENS);

	/**
	 * System cursors belong to the Display and are never disposed here. Hector.hectorDisplay must
	 * exist before any cursor field is first read.
	 */
	static public Cursor HORIZONTAL_CURSOR = Hector.hectorDisplay.getSystemCursor(
			SWT.CURSOR_SIZEWE);

	static public Cursor DIAGONAL_CURSOR_DOWN = Hector.hectorDisplay
			.getSystemCursor(SWT.CURSOR_SIZENWSE);

	static public Cursor DIAGONAL_CURSOR_UP = Hector.hectorDisplay.getSystemCursor(
			SWT.CURSOR_SIZENESW);

	static public Cursor MOVE_CURSOR = Hector.hectorDisplay.getSystemCursor(
			SWT.CURSOR_SIZEALL);

	/**
	 * Bit flags as combined by Margins.getZoneRelativePosition. LEFT is only set together with
	 * HORIZONTAL, and TOP only together with VERTICAL.
	 */
	public final static int LEFT_RESIZE_MODE = 4;

	public final static int VERTICAL_RESIZE_MODE = 2;

	public final static int TOP_RESIZE_MODE = 1;

	public final static int HORIZONTAL_RESIZE_MODE = 8;

	/**
	 * MOVE_MODE is 0, the absence of every resize bit. Compare it for equality; a bit-mask test
	 * cannot detect it.
	 */
	public final static int MOVE_MODE = 0;

	public final static int cursorResizingOffset = 5;

	/**
	 * Retrieve a unique value for this module.
	 */
	public int getUniDimensionalPosition();

}
