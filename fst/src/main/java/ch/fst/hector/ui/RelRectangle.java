package ch.fst.hector.ui;

/**
 * A rectangle relative to the workspace: each value is a fraction of the
 * workspace's width or height.
 */
public class RelRectangle {
	public double x;
	public double y;
	public double width;
	public double height;

	public RelRectangle(double x, double y, double width, double height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public RelRectangle(RelRectangle rectangle) {
		this(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
	}

	/**
	 * Truncates toward zero, as the other absolute values.
	 */
	public int absX(int parentWidth) {
		return (int) (x * parentWidth);
	}

	public int absY(int parentHeight) {
		return (int) (y * parentHeight);
	}

	public int absWidth(int parentWidth) {
		return (int) (width * parentWidth);
	}

	public int absHeight(int parentHeight) {
		return (int) (height * parentHeight);
	}
}
