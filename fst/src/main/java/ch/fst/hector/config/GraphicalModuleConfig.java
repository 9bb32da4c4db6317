package ch.fst.hector.config;

import ch.fst.hector.Hector;
import ch.fst.hector.config.exceptions.ConfigLoadingException;
import ch.fst.hector.config.exceptions.UnknownNodeException;
import ch.fst.hector.ui.UIFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.w3c.dom.Node;

/**
 * This class provides methods for direct access to graphical settings of GUI
 * modules.
 *
 */
public abstract class GraphicalModuleConfig extends ModuleConfig {

	/** Style of the module's default font */
	public static int defaultFontStyle = SWT.NORMAL;

	/** Color of the module's default font */
	public static Color defaultFontColor = UIFactory.blackColor();

	/** The name of this subsection for font node in the config */
	protected static String fontNodeName = "font";

	/** The name of this subsection for font size node in the config */
	protected static String sizeNodeName = "size";

	/** The name of this subsection for font style node in the config */
	protected static String styleNodeName = "style";

	/**
	 * The name of this subsection for font color node in the config
	 */
	protected static String colorNodeName = "color";

	/**
	 * String-defined constructor
	 *
	 * @param moduleName
	 *            The name of this module
	 * @throws ConfigLoadingException
	 *             Thrown when the loading of this object fails.
	 */
	public GraphicalModuleConfig(String moduleName)
	throws ConfigLoadingException {
		super(moduleName);
	}

	/**
	 * Return the relative size of this module default font
	 *
	 * @return The relative size of this module default font
	 */
	public abstract float getDefaultRelFontSize();

	/**
	 * Return the font node of this module
	 *
	 * @return The font node of this module
	 */
	private Node getFontNode() {
		// Creates the font element under the root when it is missing, so the getters below can
		// mark the config unstored.
		return getChildNodeOrCreate(getRootNode(), fontNodeName);
	}

	/**
	 * Return the name of this module font
	 *
	 * @return The name of this module font (as a String), or a blank String if
	 *         the name doesn't exist
	 */
	public String getFontName() {
		try {
			// The name lives in a child also named "font", giving root/font/font.
			return getValue(getChildNode(getFontNode(), fontNodeName));
		} catch (UnknownNodeException une) {
			return "";
		}
	}

	/**
	 * Return the size of this module font. If the font size doesn't exist, the
	 * default relative font size is used
	 *
	 * @return The size of this module font
	 */
	public float getFontSize() {
		try {
			// Only a missing size node falls back to the default; a present but empty one reads as
			// 0.
			return getFloatValue(getChildNode(getFontNode(), sizeNodeName));
		} catch (UnknownNodeException une) {
			return getDefaultRelFontSize();
		}
	}

	/**
	 * Return the style of this module font. If the font style doesn't exist,
	 * the default style is returned
	 *
	 * @return The style of this module font, as an SWT style (integer)
	 */
	public int getFontStyle() {
		try {
			// Only a missing node gives the default; empty text gives 0, and non-numeric text
			// throws NumberFormatException.
			return getIntValue(getChildNode(getFontNode(), styleNodeName));
		} catch (UnknownNodeException une) {
			return defaultFontStyle;
		}
	}

	/**
	 * Return the color of this module font. If the font color doesn't exist,
	 * the default color is returned
	 *
	 * @return The color of this module font
	 */
	public Color getFontColor() {
		try {
			// A present color node is passed to web2Color whatever its text; only a missing node
			// gives the default color.
			return UIFactory.web2Color(Hector.getDisplay(), getValue(getChildNode(
					getFontNode(), colorNodeName)));
		} catch (UnknownNodeException une) {
			return defaultFontColor;
		}
	}

	/**
	 * Set the value of a font property. Creates the node if needed.
	 *
	 * @param propertyName
	 *            The name of the property node to set
	 * @param value
	 *            The value of the font property to set, as a String
	 */
	private void setFontProperty(String propertyName, String value) {
		// Creates the property node on demand and replaces its whole content with the value.
		setNodeText(getChildNodeOrCreate(getFontNode(), propertyName),
				value);
	}

	/**
	 * Set the name of this module font
	 *
	 * @param name
	 *            The new name to be set for the font
	 */
	public void setFontName(String name) {
		setFontProperty(fontNodeName, name);
	}

	/**
	 * Set the size of this module font
	 *
	 * @param size
	 *            The new size to be set for the font
	 */
	public void setFontSize(float size) {
		// Example: 12f is stored as "12.0", which getFloatValue reads back.
		setFontProperty(sizeNodeName, String.valueOf(size));
	}

	/**
	 * Set the style for this module font, SWT-style
	 *
	 * @param style
	 *            The new style to be set for the font, as an int, SWT-style
	 */
	public void setFontStyle(int style) {
		setFontProperty(styleNodeName, String.valueOf(style));
	}

	/**
	 * Set the color of this module font
	 *
	 * @param color
	 *            The new color to be set for the font, as an SWT Color
	 */
	public void setFontColor(Color color) {
		setFontProperty(colorNodeName, UIFactory.color2Web(color));
	}
}
