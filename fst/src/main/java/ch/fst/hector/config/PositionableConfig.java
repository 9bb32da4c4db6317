package ch.fst.hector.config;

import ch.fst.hector.config.exceptions.ConfigLoadingException;
import ch.fst.hector.config.exceptions.ConfigStoringException;
import ch.fst.hector.config.exceptions.UnknownNodeException;
import ch.fst.hector.ui.RelRectangle;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Contract for configurations that hold named items with a position and a size. Name-based calls
 * resolve the item through getPositionableItem, which throws UnknownNodeException for names it
 * does not know. Single values are floats; createPositions takes doubles.
 */
public interface PositionableConfig {

	/**
	 * Tag names for the two size values. Interface fields are implicitly public, static and final,
	 * so these are shared constants and cannot be reassigned.
	 */
	public static String sizeNodeName = "size";
	public static String widthNodeName = "width";
	public static String heightNodeName = "height";
	/**
	 * Tag names for the two location values. Together with width and height they make up the four
	 * values written by createPositions.
	 */
	public static String locationNodeName = "location";
	public static String leftNodeName = "left";
	public static String topNodeName = "top";

	/**
	 * Returns the specified position or size attribute for a positionable item
	 * with the specified name. See also
	 * {@link #getPositioning(Node)} for more details about possible values.
	 * 
	 * @param name
	 *            The positionable item name.
	 * @param position
	 *            The attribute requested, see {@link #getPositioning(Node)} for
	 *            more details.
	 * @return The attribute requested.
	 * @throws ConfigLoadingException
	 *             Occurs if the config document is invalid or there's an I/O
	 *             problem.
	 */
	public float getPositioning(String name, String position)
			throws ConfigLoadingException;

	/**
	 * Returns the specified position or size attribute for the given positionable
	 * <code>item</code>. See also {@link #getPositioning(Node)} for more details
	 * about possible values.
	 * 
	 * @param item
	 *            The positionable item.
	 * @param position
	 *            The attribute requested, see {@link #getPositioning(Node)} for
	 *            more details.
	 * @return The attribute requested.
	 * @throws ConfigLoadingException
	 *             Occurs if the config document is invalid or there's an I/O
	 *             problem.
	 */
	public float getPositioning(Node item, String position) throws ConfigLoadingException;

	/**
	 * Return the full {@link RelRectangle} defintion for the given positionable
	 * <code>item</code>.
	 * 
	 * 
	 * @param item
	 *            The positionable item.
	 * @return The full {@link RelRectangle} defintion, never <code>null</code> if
	 *         no {@link ConfigLoadingException} occured.
	 * @throws ConfigLoadingException
	 *             Occurs if the config document is invalid or there's an I/O
	 *             problem.
	 */
	public RelRectangle getPositioning(Node item) throws ConfigLoadingException;

	/**
	 * Sets a position value for the specified positionable item. See also
	 * {@link #setPositioning(Node, RelRectangle)} for more details about
	 * possible values.
	 * 
	 * @param name
	 *            The positionable item name.
	 * @param position
	 *            The attribute to set, see {@link #getPositioning(Node)} for more
	 *            details.
	 * @param value
	 *            The attribute value.
	 * @throws ConfigStoringException
	 *             Occurs if there's an I/O problem.
	 */
	public void setPositioning(String name, String position, float value)
			throws ConfigStoringException;

	/**
	 * Sets the specified position or size attribute for the given <code>item</code>. See
	 * also {@link #setPositioning(Node, RelRectangle)} for more details about possible values.
	 * 
	 * @param item
	 *            The positionable item.
	 * @param position
	 *            The attribute to set, see {@link #getPositioning(Node)} for more
	 *            details.
	 * @param value
	 *            The attribute value.
	 * @throws ConfigStoringException
	 *             Occurs if there's an I/O problem.
	 */
	public void setPositioning(Node item, String position, float value)
			throws ConfigStoringException;

	/**
	 * Sets the full position and size definition for the given <code>item</code>.
	 * 
	 * @param item
	 *            The positionable item.
	 * @param position
	 *            The position and size to set.
	 * @throws ConfigStoringException
	 *             Occurs if there's an I/O problem.
	 */
	public void setPositioning(Node item, RelRectangle position)
			throws ConfigStoringException;

	/**
	 * Return the node defining the positionable item with the specified name, see
	 * {@link #getPositionableItemType()} for type details and
	 * {@link #getPositionablesList()} to get the list of possible nodes.
	 * 
	 * @param name
	 *            Positionable item name.
	 * @return The specified node.
	 * @throws UnknownNodeException
	 *             Occurs if the specified positionable item is unknown.
	 */
	public Node getPositionableItem(String name)
			throws UnknownNodeException;

	/**
	 * Return the name of the positionable item type, i.e. the name of the
	 * configuration tag corresponding to the items.
	 * 
	 * Used by {@link #getPositioning(String, String)} and
	 * {@link #setPositioning(String, String, float)}.
	 * 
	 * @return The positionable items type.
	 */
	public String getPositionableItemType();

	/**
	 * Creates the nodes for the four main position / size values.
	 * 
	 * @param root
	 *            The root node.
	 */
	public void createPositions(Node root, double width, double height, double left, double top);
	
	/**
	 * Creates the nodes for the four main position / size values.
	 * 
	 * @param name
	 *            The positionable item name.
	 */
	public void createPositions(String name, double width, double height, double left, double top) throws UnknownNodeException;

	/**
	 * Return the positionable items definitions node list.
	 * 
	 * @return The positionable items definitions node list.
	 */
	public NodeList getPositionablesList();

	/**
	 * Return the names of the positionables items managed by the
	 * configuration.
	 * 
	 * @return The positionables items names.
	 */
	public String[] getPositionablesNames();

}
