package ch.fst.hector.ui;

import ch.fst.hector.Hector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;

/**
 * Font utilities. Used mainly for font size calculation.
 */
public class FontUtils {
	protected static String defaultRelFontSize = "0.025";
	protected static String defaultFontStyle = Integer.toString(SWT.NORMAL);

	/**
	 * Convert a size relative to ref (coordonates are relative to 125x125)
	 */
	private static int heightRelativeFontSize(final int height, final int basisSize) {
		// Scales basisSize by height/125 and truncates. A 250-pixel module with a 10-point basis
		// gives 20 points; 60 pixels gives 4 (4.8 truncated).
		final int relativeSize = (int) (((float) height / 125) * basisSize);
		return relativeSize;
	}

	/**
	 * Return a new font (= the one indicated) but with its height relative to
	 * the specified module height
	 */
	public static Font getRelativeFont(final Font basisFont, final int moduleHeight) {
		String name = basisFont.getFontData()[0].getName();
		int style = basisFont.getFontData()[0].getStyle();
		int height = heightRelativeFontSize(moduleHeight, basisFont.getFontData()[0].getHeight());
		// The caller owns the returned Font and must dispose it.
		return new Font(Hector.getDisplay(), name, height, style);
	}

	/**
	 * Return a new font with specified parameters.
	 * 
	 */
	public static Font newRelativeFont(final String fontName, final float relativeSize, final int style, final int height) {
		// relativeSize is a fraction of height, truncated: 0.025 of 800 gives 20 points.
		return new Font(Hector.getDisplay(), fontName, (int) (relativeSize * height), style);
	}
}
