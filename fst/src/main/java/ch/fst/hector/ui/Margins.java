package ch.fst.hector.ui;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public class Margins {

	static Point tempMousePosition = null;

	static int positioningMode = 0;

	private Rectangle rect;

	public Margins(int left, int top, int right, int bottom) {
		// Stored as a rectangle, so right() and bottom() return the values passed in: new
		// Margins(1, 2, 3, 4).right() is 3.
		rect = new Rectangle(left, top, right - left, bottom - top);
	}

	public int left() {
		return rect.x;
	}

	public int top() {
		return rect.y;
	}

	public int right() {
		return rect.x + rect.width;
	}

	public int bottom() {
		return rect.y + rect.height;
	}

	public int horizontalMargins() {
		return left() + right();
	}

	public int verticalMargins() {
		return top() + bottom();
	}

	/**
	 * renvoie si un point est positionné par rapport au rectangle en diminuant
	 * de frameThickness l'épaisseur en x et y encadrant un rectangle de classe
	 * Rectangle. Retourne comme mode de resizing dans la classe Positionable
	 * 
	 */
	static public int getZoneRelativePosition(Rectangle zoneBounds, int x, int y, int frameThickness) {
		int relativePosition;
		// The inner zone is the control minus frameThickness on every side, in the control's own
		// coordinates, so x and y must be relative to the control.
		Rectangle zone = new Rectangle(frameThickness, frameThickness,
				zoneBounds.width - frameThickness*2,
				zoneBounds.height - frameThickness*2);
		if (zone.contains(x, y))
			return Positionable.MOVE_MODE;

		relativePosition = 0;

		// Flags combine. The top-left corner gives LEFT|HORIZONTAL|TOP|VERTICAL = 15; the
		// bottom-right gives HORIZONTAL|VERTICAL = 10.
		relativePosition |= (x <= zone.x) ? Positionable.LEFT_RESIZE_MODE
				| Positionable.HORIZONTAL_RESIZE_MODE : 0;
		relativePosition |= (x >= zone.x + zone.width) ? Positionable.HORIZONTAL_RESIZE_MODE
				: 0;
		relativePosition |= (y <= zone.y) ? Positionable.TOP_RESIZE_MODE
				| Positionable.VERTICAL_RESIZE_MODE : 0;
		relativePosition |= (y >= zone.y + zone.height) ? Positionable.VERTICAL_RESIZE_MODE
				: 0;

		return relativePosition;
	}

}
