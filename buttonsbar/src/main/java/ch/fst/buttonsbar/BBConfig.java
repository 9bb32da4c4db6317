/*
 * Reads and writes a buttons bar's settings in an XML configuration tree, under a "buttons"
 * element holding "button" children keyed by their action attribute and a "format" element holding
 * orientation and colour children. The positioning methods find a button through an expression on
 * its action, convert lookup failures into loading or storing exceptions, and save positions as
 * rounded whole numbers. New buttons get a "position" attribute equal to their index among the
 * button elements.
 */
package ch.fst.buttonsbar;

import ch.fst.hector.config.GraphicalModuleConfig;
import ch.fst.hector.config.PositionableConfig;
import ch.fst.hector.config.exceptions.ConfigLoadingException;
import ch.fst.hector.config.exceptions.ConfigStoringException;
import ch.fst.hector.config.exceptions.UnknownNodeException;
import ch.fst.hector.ui.RelRectangle;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BBConfig extends GraphicalModuleConfig implements PositionableConfig {

	// user preferences 
	private static String orientationNodeName = "orientation";
	protected static String upStateNodeName = "upStateColor";
	protected static String downStateNodeName = "downStateColor";

	
	public BBConfig(String configName) throws ConfigLoadingException {
		super(configName);
	}
	
	/**
	 * Ignores the scroll dimensions and gives the node position index 0.
	 */
	public void createPositions(Node positionNode, double scrollWidth, double scrollHeight, double scrollLeft, double scrollTop) {
		createButtonPosition(positionNode, 0);
	}

	public void createPositions(String itemName, double scrollWidth, double scrollHeight, double scrollLeft, double scrollTop) throws UnknownNodeException {
		createPositions(getNode(itemName), scrollWidth, scrollHeight, scrollLeft, scrollTop);
	}

	public Node getPositionableItem(String buttonAction) throws UnknownNodeException {
		// For the action "next" the expression is "button[@action = 'next']", looked up under the
		// buttons element.
		return getNode(getButtonsNode(), getPositionableItemType() + "[@action = '" + buttonAction + "']");
	}

	public String getPositionableItemType() {
		return "button";
	}

	public NodeList getPositionablesList() {
		return getNodeList(getButtonsNode(), getPositionableItemType());
	}
	
	public float getPositioning(String buttonAction, String positionAttributeName) throws ConfigLoadingException {
		try {
			return getPositioning(getPositionableItem(buttonAction), positionAttributeName);
		} catch (UnknownNodeException une) {
			// Wraps the lookup failure so that callers of either overload only handle
			// ConfigLoadingException.
			throw new ConfigLoadingException("Position not reachable for button: " + buttonAction, une);
		}
	}

	public float getPositioning(Node positionableNode, String positionAttributeName) throws ConfigLoadingException {
		try {
			return getFloatValue(positionableNode, positionAttributeName);
		} catch (UnknownNodeException une) {
			throw new ConfigLoadingException("Position not reachable for node: " + positionableNode, une);
		}
	}

	public RelRectangle getPositioning(Node positionableNode) throws ConfigLoadingException {
		return null;
	}
	
	public void setPositioning(String buttonAction, String positionAttributeName, float positionAttributeValue) throws ConfigStoringException {
		try {
			setPositioning(getPositionableItem(buttonAction), positionAttributeName, positionAttributeValue);
		} catch (UnknownNodeException une) {
			// The message names the item as type, action and attribute, for example "button:
			// next/x".
			throw new ConfigStoringException(getPositionableItemType() + ": " + buttonAction + "/" +positionAttributeName, une);
		}
	}

	public void setPositioning(Node positionableNode, String positionAttributeName, float positionAttributeValue) throws ConfigStoringException {
		try {
			// Math.round rounds halves upward, so 12.5 is stored as "13", 12.4 as "12" and -0.5 as
			// "0".
			setText(positionableNode, positionAttributeName, String.valueOf(Math.round(positionAttributeValue)));
		} catch (UnknownNodeException une) {
			throw new ConfigStoringException(positionableNode + "/" + positionAttributeName, une);
		}
	}

	public void setPositioning(Node positionableNode, RelRectangle newBounds)  throws ConfigStoringException {
	}
	
	public String[] getPositionablesNames() {
		// Buttons are known by their action.
		return getValuesList(getButtonsNode(), getPositionableItemType() + "/@action");
	}
	
	public float getDefaultRelFontSize() {
		return 0.1f;
	}
	
	// user preferences
	
	private Node getButtonsNode() {
		// Every button lookup and count goes through this element, fetched with
		// getChildNodeOrCreate on the root.
		return getChildNodeOrCreate(getRootNode(), "buttons");
	}

	private Node getFormatNode() {
		return getChildNodeOrCreate(getRootNode(), "format");
	}

	public String[] getButtonsNames() {
		return getValuesList(getButtonsNode(), "button/@action");
	}

	public NodeList getButtons() {
		return getNodeList(getButtonsNode(), "button");
	}

	public boolean getButtonsOrientation() {
		// True means horizontal. Any other stored text reads as false, which setButtonsOrientation
		// writes as "vertical".
		return getValue(getChildNodeOrCreate(getFormatNode(), orientationNodeName)).equals("horizontal");
	}

	public void setButtonsOrientation(boolean newOrientation) {
		setNodeText(getChildNodeOrCreate(getFormatNode(), orientationNodeName), newOrientation ? "horizontal" : "vertical");
	}

	public String getButtonsColor(String colorName) {
		// colorName is used directly as the child element name under format, so getter and setter
		// must be given the same name.
		return getValue(getChildNodeOrCreate(getFormatNode(), colorName));
	}

	public void setButtonsColor(String colorName, String newColor) {
		setNodeText(getChildNodeOrCreate(getFormatNode(), colorName), newColor);
	}

	public Node createButton(String buttonAction) {
		Element newButtonNode = addItem(getButtonsNode(), getPositionableItemType());
		addAttribute(newButtonNode, "action", buttonAction);
		// This runs after addItem. When the new node is already counted, a bar with two existing
		// buttons gives it position 2, which is its zero-based index.
		createButtonPosition(newButtonNode, getButtons().getLength() - 1);
		return newButtonNode;
	}

	public void createButtonPosition(Node buttonNode, int buttonIndex) {
		// The cast needs an Element node, and the index is stored as decimal text such as "0".
		addAttribute((Element) buttonNode, "position", String.valueOf(buttonIndex));
	}
}
