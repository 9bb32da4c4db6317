package ch.fst.hector.ui;

import org.eclipse.swt.graphics.Point;

/**
 * Classe gérant une position relative à une taille.
 */
public class RelPoint {
	public double x;
	public double y;

	public RelPoint(double x, double y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Divides by the reference size: (50, 30) against 200x120 gives {0.25, 0.25}. A zero size
	 * yields infinity or NaN, not an exception.
	 */
	public RelPoint(double x, double y, int maxWidth, int maxHeight) {
		this.x = x / maxWidth;
		this.y = y / maxHeight;
	}

	public RelPoint(double x, double y, Point maxSize) {
		this.x = x / maxSize.x;
		this.y = y / maxSize.y;
	}

	public String toString() {
		return "{" + x + ", " + y + "}";
	}

	/**
	 * Transforme ce RelativePoint en point ayant comme taille de référence la
	 * taille passée en paramètre
	 */
	public Point absolute(int maxWidth, int maxHeight) {
		// Truncates toward zero: {0.25, 0.5} on 101x101 gives (25, 50).
		return new Point((int) (x * maxWidth), (int) (y * maxHeight));
	}

	public Point absolute(Point size) {
		return new Point((int) (x * size.x), (int) (y * size.y));
	}

	public RelPoint subtract(RelPoint p) {
		return new RelPoint(x - p.x, y - p.y);
	}

	public RelPoint add(RelPoint p) {
		return new RelPoint(x + p.x, y + p.y);
	}
	
	public double getCoordinate(boolean horizontal) {
		return (horizontal) ? x : y;
	}
}
