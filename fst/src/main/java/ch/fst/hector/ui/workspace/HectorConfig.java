/*
 * Reads and writes the application's XML settings, found by the same name in the user space with
 * the HECTOR_SPACE as the default source. User data sits under a "user" element, workspace flags
 * and integer dimensions under "workspace", and one "module" element per module under "modules",
 * each optionally holding size and location children. Position values are addressed by
 * "group/name" keys that are split at the slash into two nested child elements. Boolean getters
 * that use getChildNode fall back to a fixed default when the node is absent, while other getters
 * go through getChildNodeOrCreate. Passwords are kept only as the output of Utils.encrypt and
 * checked by encrypting the candidate.
 */
package ch.fst.hector.ui.workspace;

import ch.fst.hector.Hector;
import ch.fst.hector.Utils;
import ch.fst.hector.config.DefaultableConfig;
import ch.fst.hector.config.PositionableConfig;
import ch.fst.hector.config.exceptions.ConfigLoadingException;
import ch.fst.hector.config.exceptions.ConfigStoringException;
import ch.fst.hector.config.exceptions.UnknownNodeException;
import ch.fst.hector.localization.Localizer;
import ch.fst.hector.resource.ResourcesManager;
import ch.fst.hector.ui.RelRectangle;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HectorConfig extends DefaultableConfig implements PositionableConfig {

	/**
	 * Exit modes as ints; mode2String and string2Mode map them to the stored words held in
	 * disabledExitMode, quitExitMode and shutdownExitMode.
	 */
	public final static int EXIT_DISABLED = 0, QUIT_ON_EXIT = 1, SHUTDOWN_ON_EXIT = 2;

	/**
	 * Fractions given to createPositions for a new graphical module: width and height 0.25, left
	 * and top 0.05.
	 */
	public static final float DEFAULT_SIZE = 0.25f;
	public static final float DEFAULT_POS = 0.05f;
	/**
	 * Element and value names of the stored XML; they are public and not final, so reassigning one
	 * changes which nodes every later read and write uses.
	 */
	public static String workspaceNodeName = "workspace";
	public static String positionsNodeName = "positions";
	public static String languageNodeName = "language";
	public static String firstNameNodeName = "firstName";
	public static String lastNameNodeName = "lastName";
	public static String cryptedPasswordNodeName = "cryptedPassword";
	public static String fullScreenNodeName = "fullScreen";
	public static String menuBarNodeName = "menuBar";
	public static String roundedNodeName = "rounded";
	public static String reliefNodeName = "relief";
	public static String contrastNodeName = "contrast";
	public static String sleepTimeoutNodeName = "sleepTimeout";
	public static String exitModeNodeName = "exitMode";
	public static String disabledExitMode = "disabled";
	public static String quitExitMode = "quit";
	public static String shutdownExitMode = "shutdown";
	public static String autoMode = "auto";
	public static String checkUpdatesNodeName = "checkUpdates";

	public HectorConfig() throws ConfigLoadingException {
		super(true);
	}

	/**
	 * The default config uses this same name but the HECTOR_SPACE instead of the USER_SPACE.
	 */
	protected String getConfigName() {
		return Hector.NAME;
	}

	protected int getConfigSpace() {
		return ResourcesManager.USER_SPACE;
	}

	protected String getDefaultConfigName() {
		return getConfigName();
	}

	protected int getDefaultConfigSpace() {
		return ResourcesManager.HECTOR_SPACE;
	}

	public float getPositioning(String itemName, String key) throws ConfigLoadingException {
		try {
			// A missing module turns UnknownNodeException into ConfigLoadingException naming item
			// type, item and key.
			return getPositioning(getPositionableItem(itemName), key);
		} catch (UnknownNodeException une) {
			throw new ConfigLoadingException("Key not reachable for " + getPositionableItemType() + ": " + itemName + ": " + key, une);
		}
	}

	public float getPositioning(Node node, String key) {
		// Keys have the form "group/name", e.g. "size/width"
		int sepPos = key.indexOf('/');
		Node parentNode = getChildNodeOrCreate(node, key.substring(0, sepPos));
		return getFloatValue(getChildNodeOrCreate(parentNode, key.substring(sepPos + 1)));
	}

	public RelRectangle getPositioning(Node node) {
		// Arguments go in the order left, top, width, height, the same four keys
		// setPositioning(Node, RelRectangle) writes back.
		return new RelRectangle(getPositioning(node, "location/left"), getPositioning(node, "location/top"), getPositioning(node, "size/width"), getPositioning(node, "size/height"));
	}

	public void setPositioning(String itemName, String key, float value) throws ConfigStoringException {
		try {
			Node item = getPositionableItem(itemName);
			setPositioning(item, key, value);
		} catch (UnknownNodeException une) {
			// Write-side counterpart of getPositioning: a missing module becomes
			// ConfigStoringException.
			throw new ConfigStoringException(getPositionableItemType() + ": " + itemName + ": " + key, une);
		}
	}

	public void setPositioning(Node node, String key, float value) {
		int sepPos = key.indexOf('/');
		Node parentNode = getChildNodeOrCreate(node, key.substring(0, sepPos));
		// The value is stored as text via String.valueOf, so 0.3f becomes "0.3".
		setNodeText(getChildNodeOrCreate(parentNode, key.substring(sepPos + 1)), String.valueOf(value));
	}

	public void setPositioning(Node node, RelRectangle dimensions) {
		// Each field is cast to float before storing, so reading it back through getPositioning
		// yields the float form.
		setPositioning(node, "size/width", (float) dimensions.width);
		setPositioning(node, "size/height", (float) dimensions.height);
		setPositioning(node, "location/left", (float) dimensions.x);
		setPositioning(node, "location/top", (float) dimensions.y);
	}

	public Node getPositionableItem(String itemName) throws UnknownNodeException {
		// XPath relative to the modules element: for itemName "clock" the expression is
		// module[@name = 'clock'].
		return getNode(getModulesNode(), getPositionableItemType() + "[@name = '" + itemName + "']");
	}

	public String getPositionableItemType() {
		return "module";
	}

	public void createPositions(Node node, double defaultWidth, double defaultHeight, double defaultLeft, double defaultTop) {
		// Builds size/width, size/height, location/left and location/top with addItem and writes
		// the defaults as text, the same layout getPositioning(Node) reads.
		Node item = addItem(node, "size");
		Node subItem = addItem(item, "width");
		setNodeText(subItem, String.valueOf(defaultWidth));
		subItem = addItem(item, "height");
		setNodeText(subItem, String.valueOf(defaultHeight));
		item = addItem(node, "location");
		subItem = addItem(item, "left");
		setNodeText(subItem, String.valueOf(defaultLeft));
		subItem = addItem(item, "top");
		setNodeText(subItem, String.valueOf(defaultTop));
	}

	public void createPositions(String expression, double defaultWidth, double defaultHeight, double defaultLeft, double defaultTop) throws UnknownNodeException {
		createPositions(getNode(expression), defaultWidth, defaultHeight, defaultLeft, defaultTop);
	}

	public NodeList getPositionablesList() {
		// Lists modules whose disabled attribute is not exactly 'true'; a module without the
		// attribute counts as enabled, and setModuleDisabled writes "true" or "false" to match
		// this test.
		return getNodeList(getModulesNode(), getPositionableItemType() + "[not(@disabled = 'true')]");
	}

	public String[] getPositionablesNames() {
		// Same filter as getPositionablesList, returning the name attribute of each enabled
		// module.
		return getValuesList(getModulesNode(), getPositionableItemType() + "[not(@disabled = 'true')]/@name");
	}

	public String getUserInfo(String key) {
		// Each user setting is a child element of the "user" element, named by key.
		return getValue(getChildNodeOrCreate(getUserNode(), key));
	}

	public void setUserInfo(String key, String value) {
		setNodeText(getChildNodeOrCreate(getUserNode(), key), value);
	}

	public int getLanguageId() {
		String userLanguage = getUserInfo(languageNodeName);
		// An empty stored language falls back to Localizer.defaultLanguage; the result is its
		// index in Localizer.languages, or -1 when no entry matches.
		String language = (userLanguage.length() > 0) ? userLanguage : Localizer.defaultLanguage;
		int length = Localizer.languages.length;
		for (int i = 0; i < length; i++) {
			if (language.equals(Localizer.languages[i]))
				return i;
		}
		return -1;
	}

	public void changePassword(String newPassword) {
		// Encrypt the password
		setPassword(Utils.encrypt(newPassword));
	}

	public boolean hasPassword() {
		String cryptedPassword = getUserInfo(cryptedPasswordNodeName);
		// An empty value or "0" both count as no password.
		if (cryptedPassword.length() > 0 && !cryptedPassword.equals("0"))
			return true;
		return false;
	}

	public boolean checkPassword(String password) {
		// Encrypt the password
		return Utils.encrypt(password).equals(getPassword());
	}

	private String getPassword() {
		return getUserInfo(cryptedPasswordNodeName);
	}

	private void setPassword(String cryptedPassword) {
		setUserInfo(cryptedPasswordNodeName, cryptedPassword);
	}

	public void setLanguageId(int languageIndex) {
		// A negative index stores the default language; any other index must be below
		// Localizer.languages.length.
		setUserInfo(languageNodeName, languageIndex >= 0 ? Localizer.languages[languageIndex] : Localizer.defaultLanguage);
	}

	private Node getUserNode() {
		return getChildNodeOrCreate(getRootNode(), "user");
	}

	public int getWorkspaceDimension(String key) {
		// Same "group/name" key format as getPositioning, but read below workspace/positions and
		// as an int.
		int sepPos = key.indexOf('/');
		Node parentNode = getChildNodeOrCreate(getPositionsNode(), key.substring(0, sepPos));
		return getIntValue(getChildNodeOrCreate(parentNode, key.substring(sepPos + 1)));
	}

	private Node getPositionsNode() {
		return getChildNodeOrCreate(getWorkSpaceNode(), positionsNodeName);
	}

	private Node getWorkSpaceNode() {
		return getChildNodeOrCreate(getRootNode(), workspaceNodeName);
	}

	public void setWorkspaceDimension(String key, int value) {
		int sepPos = key.indexOf('/');
		Node parentNode = getChildNodeOrCreate(getPositionsNode(), key.substring(0, sepPos));
		setNodeText(getChildNodeOrCreate(parentNode, key.substring(sepPos + 1)), String.valueOf(value));
	}

	public boolean hasModule(String moduleName) {
		// The path prefixes the modules element name ("modules/module[@name = 'x']"), reaching the
		// same element getPositionableItem finds below getModulesNode.
		return hasItem(getPositionableItemType() + "s/" + getPositionableItemType() + "[@name = '" + moduleName + "']");
	}

	public void createModule(String moduleName, boolean isGraphical) {
		Node newModuleNode = addItem(getModulesNode(), getPositionableItemType(), "name", moduleName);
		// Only graphical modules get size and location children; the new element carries the
		// module name as its name attribute.
		if (isGraphical)
			createPositions(newModuleNode, DEFAULT_SIZE, DEFAULT_SIZE, DEFAULT_POS, DEFAULT_POS);
	}

	public Node getModulesNode() {
		return getChildNodeOrCreate(getRootNode(), getPositionableItemType() + "s");
	}

	public boolean moduleIsDisabled(String moduleName) {
		try {
			Node module = getPositionableItem(moduleName);
			return getBooleanValue(module, "@disabled");
		} catch (UnknownNodeException une) {
			// An unknown module reads as enabled instead of raising an error.
			return false;
		}
	}

	public void setModuleDisabled(String moduleName, boolean disabled) throws UnknownNodeException {
		Node module = getPositionableItem(moduleName);
		// Stores "true" or "false" as attribute text, the exact values the enabled-module filters
		// compare against.
		getAttributeOrCreate(module, "disabled").setNodeValue(disabled ? "true" : "false");
	}

	public void removeModule(String moduleName) throws UnknownNodeException {
		Node module = getPositionableItem(moduleName);
		removeItem(module);
	}

	public void setFullScreenMode(boolean fullscreen) {
		setNodeText(getChildNodeOrCreate(getWorkSpaceNode(), fullScreenNodeName), String.valueOf(fullscreen));
	}

	public boolean getFullScreenMode() {
		try {
			return getBooleanValue(getChildNode(getWorkSpaceNode(), fullScreenNodeName));
		} catch (UnknownNodeException une) {
			// An absent fullScreen node means false, while menuBar, rounded, relief and
			// checkUpdates default to true.
			return false;
		}
	}

	public void setMenuBarMode(boolean menubar) {
		setNodeText(getChildNodeOrCreate(getWorkSpaceNode(), menuBarNodeName), String.valueOf(menubar));
	}

	public boolean getMenuBarMode() {
		try {
			return getBooleanValue(getChildNode(getWorkSpaceNode(), menuBarNodeName));
		} catch (UnknownNodeException une) {
			return true;
		}
	}

	public void setSleepTimeout(int timeout) {
		setNodeText(getChildNodeOrCreate(getWorkSpaceNode(), sleepTimeoutNodeName), String.valueOf(timeout));
	}

	public int getSleepTimeout() {
		// Unlike the boolean flags this has no explicit fallback; it reads through
		// getChildNodeOrCreate and getIntValue, as getContrast does.
		return getIntValue(getChildNodeOrCreate(getWorkSpaceNode(), sleepTimeoutNodeName));
	}

	public static String mode2String(int mode) {
		switch (mode) {
			case EXIT_DISABLED:
				return disabledExitMode;
			case QUIT_ON_EXIT:
				return quitExitMode;
			case SHUTDOWN_ON_EXIT:
				return shutdownExitMode;
			// An unknown mode yields the empty string, which string2Mode maps back to -1.
			default:
				return "";
		}
	}

	public static int string2Mode(String mode) {
		// Matching is exact and case-sensitive; any other text gives -1.
		if (mode.equals(disabledExitMode))
			return EXIT_DISABLED;
		if (mode.equals(quitExitMode))
			return QUIT_ON_EXIT;
		if (mode.equals(shutdownExitMode))
			return SHUTDOWN_ON_EXIT;
		return -1;
	}

	public void setExitMode(int mode) {
		setNodeText(getChildNodeOrCreate(getWorkSpaceNode(), exitModeNodeName), mode2String(mode));
	}

	public int getExitMode() {
		try {
			return string2Mode(getChildNodeValue(getWorkSpaceNode(), exitModeNodeName));
		} catch (UnknownNodeException une) {
			// An absent node gives QUIT_ON_EXIT, while a node holding unrecognised text gives -1
			// through string2Mode.
			return QUIT_ON_EXIT;
		}
	}

	public boolean getRoundedMode() {
		try {
			return getBooleanValue(getChildNode(getWorkSpaceNode(), roundedNodeName));
		} catch (UnknownNodeException une) {
			return true;
		}
	}

	public void setRoundedMode(boolean rounded) {
		setNodeText(getChildNodeOrCreate(getWorkSpaceNode(), roundedNodeName), String.valueOf(rounded));
	}

	public boolean getReliefMode() {
		try {
			return getBooleanValue(getChildNode(getWorkSpaceNode(), reliefNodeName));
		} catch (UnknownNodeException une) {
			return true;
		}
	}

	public void setReliefMode(boolean relief) {
		setNodeText(getChildNodeOrCreate(getWorkSpaceNode(), reliefNodeName), String.valueOf(relief));
	}

	public int getContrast() {
		return getIntValue(getChildNodeOrCreate(getWorkSpaceNode(), contrastNodeName));
	}

	public void setContrast(int contrast) {
		setNodeText(getChildNodeOrCreate(getWorkSpaceNode(), contrastNodeName), String.valueOf(contrast));
	}

	public boolean getCheckUpdates() {
		try {
			return getBooleanValue(getChildNode(getWorkSpaceNode(), checkUpdatesNodeName));
		} catch (UnknownNodeException une) {
			return true;
		}
	}

	public void setCheckUpdates(boolean enabled) {
		setNodeText(getChildNodeOrCreate(getWorkSpaceNode(), checkUpdatesNodeName), String.valueOf(enabled));
	}
}
