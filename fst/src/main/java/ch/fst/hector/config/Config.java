package ch.fst.hector.config;

import ch.fst.hector.Utils;
import ch.fst.hector.config.exceptions.ConfigLoadingException;
import ch.fst.hector.config.exceptions.ConfigStoringException;
import ch.fst.hector.config.exceptions.UnknownNodeException;
import ch.fst.hector.config.exceptions.WrongNodeException;
import ch.fst.hector.resource.Resource;
import ch.fst.hector.resource.ResourcesManager;
import ch.fst.hector.resource.exception.ResourceException;
import ch.fst.hector.resource.exception.ResourceNotFoundException;
import ch.fst.hector.resource.exception.ResourceNotWritableException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.HashMap;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Abstract class representing a configuration. It provides various methods
 * for accessing and modifying data in the config. To access files, this class
 * uses a resource manager
 * {@link ch.fst.hector.resource.ResourcesManager ResourcesManager} that
 * provides the necessary resources using a provider implemented by the
 * subclass, depending on the class role.
 * 
 */
public abstract class Config {
	/**
	 * The XPath cache below is static, so an expression compiled for one config is reused by every
	 * other config instance that passes the same string.
	 */
	private static Logger logger = Logger.getLogger(Config.class);

	/**
	 * Relative path of the directory in which all configuration files are
	 * stored
	 */
	public static String CONFIG_DIRECTORY = "config/";

	/**
	 * Extension of configuration files
	 */
	public static String CONFIG_EXTENSION = "xml";

	/** Stores the XPath used to find the nodes */
	private static HashMap<String, XPathExpression> xpaths = new HashMap<String, XPathExpression>();

	/** Used to create XPaths */
	private static XPathFactory xpathsFactory = XPathFactory.newInstance();

	/** DOM document containing the data for this config */
	protected Document configDOM;

	/**
	 * Defines whether the DOM document has already been loaded or not
	 */
	private boolean loaded;

	/** Defines whether the DOM document has been changed since last load */
	private boolean stored;

	/** Resource containing all the config data */
	protected Resource configResource;

	/**
	 * Constructor of the class, it calls {@link #doInitialization()
	 * doInitialization()}, and {@link #reload() reload()}
	 * 
	 * @param withInitialization
	 *            The boolean is just used to make a difference between
	 *            constructors that do, and constructors that do not perform the
	 *            actual initialization of this object in <tt>doInitialization</tt>.
	 * @throws ConfigLoadingException
	 *             Thrown when the loading of the object fails.
	 */
	public Config(boolean withInitialization) throws ConfigLoadingException {
		// This changes the context class loader of the whole calling thread, and the change stays
		// in effect after the constructor returns. Only this constructor does it; the no-argument
		// constructor and DefaultableConfig(boolean) leave the thread untouched. doInitialization
		// must run before reload, because reload reads configResource. Since doInitialization is
		// overridable and runs from here, an override runs before the subclass's own field
		// initializers.
		Thread.currentThread().setContextClassLoader(
				ClassLoader.getSystemClassLoader());
		// First, initialize the object
		doInitialization();
		// Then, reload the object from the file (or any other option)
		reload();
	}

	/**
	 * Constructor that performs no initialization.
	 */
	public Config() {
	}

	/**
	 * Abstract method defining the type of provider used to get this object's
	 * resource
	 * 
	 * @return The type of provider used to get this object's resource
	 */
	protected abstract int getConfigSpace();

	/**
	 * Abstract method that contains/defines the name of a configuration
	 * subclass. Used to build the config path.
	 * 
	 * @return The name of the configuration subclass.
	 */
	protected abstract String getConfigName();

	/**
	 * Method that returns the relative path of the directory containing the
	 * config file for this object
	 * 
	 * @return The relative path of the directory containing the config file for
	 *         this object
	 */
	protected String getConfigDirectory() {
		// The static field is public and mutable, so changing it moves the files of every config
		// that does not override this method.
		return CONFIG_DIRECTORY;
	}

	/**
	 * Method that returns the file extension of the config file for this object
	 * 
	 * @return The file extension of the config file for this object
	 */
	protected String getConfigExtension() {
		return CONFIG_EXTENSION;
	}

	/**
	 * Method that returns the relative path of the config file for this object
	 * 
	 * @return The relative path of the config file for this object
	 */
	protected String getConfigPath() {
		// No separator is inserted, so the directory must end with "/" or be empty. Example:
		// "config/" + "display" + "." + "xml" gives "config/display.xml".
		return getConfigDirectory() + getConfigName() + "."
				+ getConfigExtension();
	}

	/**
	 * The method should be run for initializing the object only. It is run only
	 * a single time at the beginning of the object life-cycle.
	 */
	protected void doInitialization() {
		// Get the config resource from a provider
		configResource = ResourcesManager.createResource(getConfigPath(),
				getConfigSpace());
	}

	/**
	 * Returns the full path of the configuration resource
	 * 
	 * @return The full path of the configuration resource
	 */
	public String getFullPath() {
		// Requires doInitialization to have run; with the no-argument constructor configResource
		// stays null until a subclass sets it.
		return configResource.getPath();
	}

	/**
	 * Load the config resource in a DOM document. This is done only if the
	 * {@link #loaded loaded} variable is false, else no action is performed.
	 * 
	 * @throws ConfigLoadingException
	 *             Thrown when a parsing error occurs.
	 */
	private final void load() throws ConfigLoadingException {
		// Only reload clears the flag, so repeated calls keep the current DOM and any unsaved
		// edits.
		if (!loaded) {
			configDOM = loadedDOM(configResource);
			loaded = true;
			// A freshly parsed DOM matches its source, so it counts as stored until the first
			// edit.
			stored = true;
		}
	}

	/**
	 * Return a newly loaded DOM document with the config's data stored in a
	 * specified resource.
	 * 
	 * @param resource
	 *            The resource where the DOM document data is stored
	 * @return A newly loaded DOM document with the config's data stored in a
	 *         specified resource.
	 * @throws ConfigLoadingException
	 *             Thrown when a parsing error occurs.
	 */
	protected Document loadedDOM(Resource resource)
			throws ConfigLoadingException {
		// This leaves loaded and stored untouched, so it can parse any resource; DefaultableConfig
		// uses it for its second file.
		logger.info("Loading configuration from " + resource.getPath());
		try {
			Document loadedDOM;
			// Use a DocumentBuilder set to have namespace handling and reading
			// a document from a file
			DocumentBuilderFactory domFactory = DocumentBuilderFactory
					.newInstance();
			domFactory.setNamespaceAware(true);
			// Do not resolve external entities or DTDs
			domFactory.setFeature(
					"http://xml.org/sax/features/external-general-entities",
					false);
			// setFeature throws ParserConfigurationException for a feature name the parser does
			// not know, which surfaces as ConfigLoadingException.
			domFactory.setFeature(
					"http://xml.org/sax/features/external-parameter-entities",
					false);
			domFactory.setFeature(
					"http://apache.org/xml/features/nonvalidating/load-external-dtd",
					false);
			DocumentBuilder domBuilder = domFactory.newDocumentBuilder();
			// An empty resource gives a Document with no root element. getRootNode later creates
			// the root on first access and marks the config unstored.
			if (resource.isEmpty()) {
				loadedDOM = domBuilder.newDocument();
			} else {
				loadedDOM = domBuilder.parse(resource.getInputStream());
			}
			return loadedDOM;
		} catch (ParserConfigurationException pce) {
			throw new ConfigLoadingException(pce);
		} catch (SAXException sxe) {
			throw new ConfigLoadingException(sxe);
		} catch (IOException ioe) {
			throw new ConfigLoadingException(ioe);
		} finally {
			// Reached on success and on every exception alike, so the input stream is not held
			// past this method.
			if (resource != null) {
				resource.release();
			}
		}
	}

	/**
	 * The <tt>stored</tt> variable should be revoked when the object has been
	 * modified and not stored.
	 */
	protected void revokeStored() {
		// Every DOM mutator in this class ends with this call. A subclass that edits getDOM()
		// directly must call it as well, or store() will skip writing.
		stored = false;
		logger.info("Stored file revoked.");
	}

	/**
	 * Return the DOM document containing the relevant data for this object
	 * 
	 * @return The DOM document containing the relevant data for this object
	 */
	protected Document getDOM() {
		// All accessors and mutators go through this method rather than the field, so an override
		// such as DefaultableConfig's redirects every read and write.
		return configDOM;
	}

	/**
	 * Reload from the file, reflecting the changes stored in the file
	 * 
	 * @throws ConfigLoadingException
	 *             Thrown if a parsing attempt goes wrong.
	 */
	public void reload() throws ConfigLoadingException {
		// Clearing the flag makes load() parse again. Unsaved edits in the current DOM are
		// discarded, and stored becomes true.
		if (loaded) {
			loaded = false;
		}
		load();
	}

	/**
	 * Returns a boolean, defining whether the underlying file is writable or
	 * not.
	 * 
	 * @return A boolean, defining whether the underlying file is writable or
	 *         not.
	 */
	public boolean isWritable() {
		return configResource.isWritable();
	}

	/**
	 * Effectively store the DOM document in the file
	 * 
	 * @throws ConfigStoringException
	 *             Thrown when the storing of this object fails.
	 */
	public void store() throws ConfigStoringException {
		// Writes only when there are edits since the last load or store. A fresh or already stored
		// config produces no output, even if the file changed on disk in the meantime.
		if (!stored) {
			logger.info("Storing configuration to " + configResource.getPath());
			try {
				// Associate the DOM with a source AND a result to perform a
				// XML->text conversion
				Source source = new DOMSource(getDOM());
				// The ResourceNotWritableException and ResourceNotFoundException handled below
				// come from opening this stream.
				Result result = new StreamResult(configResource
						.getOutputStream());

				// Perform the actual transform
				Transformer xformer = TransformerFactory.newInstance()
						.newTransformer();
				// A transformer created without a stylesheet copies the whole DOM unchanged, using
				// default output settings.
				xformer.transform(source, result);

				// Only after the file is closed mark the file as stored
				configResource.release();
			} catch (TransformerConfigurationException tce) {
				configResource.release();
				throw new ConfigStoringException(tce);
			} catch (TransformerException te) {
				configResource.release();
				throw new ConfigStoringException(te);
			} catch (ResourceNotWritableException rnwe) {
				throw new ConfigStoringException(rnwe);
			} catch (ResourceNotFoundException rnfe) {
				throw new ConfigStoringException(rnfe);
			}
			// Set only after the transform and release both succeed. On any exception the flag
			// stays false, so a later store() tries again.
			stored = true;
		}
	}

	/**
	 * Erase all the text content in the file
	 * 
	 */
	public void clear() {
		// Nothing is written to the stream. The in-memory DOM and the stored flag are left as they
		// are, so a later store() with pending edits writes them back.
		try {
			// Overwrite the file with a write-mode OutputStream
			BufferedWriter configWriter = new BufferedWriter(
					new OutputStreamWriter(configResource.getOutputStream(),
							"UTF-8"));
			configWriter.close();

			configResource.release();
		} catch (IOException ioe) {
			// Failures are only logged; the caller gets no exception and cannot tell whether the
			// resource was cleared.
			logger.info("Config storing failed.", ioe);
		} catch (ResourceException re) {
			logger.info("Config storing failed.",re);
		}
	}

	/**
	 * Basic method for XPath expressions evaluation. Creates a new
	 * XPathExpression if none can be found in memory.
	 * 
	 * @param expression
	 *            The input expression, in String format
	 * @return XPathExpression resulting from the string
	 * @throws XPathExpressionException
	 *             an error in the evaluation of the expression.
	 */
	private XPathExpression getXPathExpression(String expression)
			throws XPathExpressionException {
		// Get the expression associated with the passed string (null if there's
		// none)
		XPathExpression xpathExpression = xpaths.get(expression);
		// If there's no XPath for this expression: create it
		if (xpathExpression == null) {
			// Compile the expression and cache it
			XPath xpath = xpathsFactory.newXPath();
			// compile throws on bad syntax before anything is cached, so a malformed string is
			// compiled again on every call.
			xpathExpression = xpath.compile(expression);
			// Keyed by the exact expression string. Expressions built from values, such as profile
			// ids, each get their own entry, and entries are never removed.
			xpaths.put(expression, xpathExpression);
		}
		return xpathExpression;
	}

	/**
	 * Basic method for node selection by XPath expression.
	 * 
	 * @param node
	 *            The base node where the found node must be a descendant
	 * @param expression
	 *            The expression, in String format
	 * @param returnType
	 *            The type of element you wish to select
	 * @return The Object resulting from evaluation of expression
	 */
	private Object evaluateExpression(Node node, String expression,
			QName returnType) {
		try {
			// Guarded so the message string is only built when debug logging is on.
			if (logger.isDebugEnabled()) {
				logger.debug("Evaluating expression: '" + expression + "'.");
			}
			Object result = getXPathExpression(expression).evaluate(node,
					returnType);
			logger.debug("Expression evaluated.");
			return result;
		} catch (XPathExpressionException xpe) {
			Utils.logError(logger, "Error in XPath evaluation", xpe);
			// Callers get null for a malformed or failing expression; getNode turns that null into
			// UnknownNodeException.
			return null;
		}
	}

	/**
	 * Retrieve a set of nodes from a expression
	 * 
	 * @param node
	 *            The base node where the found node must be a descendant
	 * @param expression
	 *            The expression, in String format, used to find the desired
	 *            nodes
	 * @return The NodeList of all nodes matching the expression
	 */
	public NodeList getNodeList(Node node, String expression) {
		// An expression that matches nothing gives an empty list, not null; matches are in
		// document order.
		return (NodeList) evaluateExpression(node, expression,
				XPathConstants.NODESET);
	}

	/**
	 * Find all child nodes of a given base node.
	 * 
	 * @param node
	 *            The base node
	 * @return A node list containing all child nodes of node <tt>node</tt>
	 */
	public NodeList getChildrenNodes(Node node) {
		return node.getChildNodes();
	}

	/**
	 * Find all child nodes of the root node.
	 * 
	 * @return A node list containing all child nodes of the root node
	 */
	public NodeList getRootChildrenNodes() {
		// getRootNode creates the root element when it is missing, so this read can modify the
		// DOM.
		return getChildrenNodes(getRootNode());
	}

	/**
	 * Retrieve a set of nodes from the root node by XPath expression
	 * 
	 * @param expression
	 *            The expression, in String format, used to find the desired
	 *            nodes
	 * 
	 * @return The NodeList of all nodes matching the expression
	 */
	public NodeList getNodeList(String expression) {
		// Relative expressions resolve against the root element. Example: "profiles/profile" finds
		// mainConfig/profiles/profile in MainConfig.
		return getNodeList(getRootNode(), expression);
	}

	/**
	 * Add a new item as a son of the given <tt>parentNode</tt>
	 * 
	 * @param parentNode
	 *            The parent node on which the new item must be attached
	 * @param itemName
	 *            The name attributed to the new item
	 * @return The newly created element
	 */
	public Element addItem(Node parentNode, String itemName) {
		// Create a new Element using the target DOM Document
		Element newElement = getDOM().createElement(itemName);
		// The new element is appended after any existing children. It belongs to getDOM(), so
		// parentNode must come from that same document; DOM rejects a node from another document.
		parentNode.appendChild(newElement);

		revokeStored();
		return newElement;
	}

	/**
	 * Add a new item as a son of the given <tt>parentNode</tt>, which is in
	 * the end added just like in method {@link #addItem(Node, String) addItem},
	 * but with an attribute value passed as parameter.
	 * 
	 * @param parentNode
	 *            The parent node on which the new item must be attached
	 * @param itemName
	 *            The name attributed to the new item
	 * @param attributeName
	 *            The name of the attribute to be created
	 * @param attributeValue
	 *            The value of the attribute to be created
	 * @return An Element referring to the newly added item.
	 */
	public Element addItem(Node parentNode, String itemName,
			String attributeName, String attributeValue) {
		Element newElement = addItem(parentNode, itemName);
		if (attributeName.length() > 0) {
			addAttribute(newElement, attributeName, attributeValue);
		}
		return newElement;
	}

	/**
	 * Add a new item as a son of the node found by the XPath <tt>expression</tt>.
	 * 
	 * @param expression
	 *            The given XPath expression that points to a node, on which the
	 *            new item must be added
	 * @param itemName
	 *            The name attributed to the new item
	 */

	public Node addItem(String expression, String itemName)
			throws UnknownNodeException {
		// getNode throws before anything is created when the expression finds no node.
		return addItem(getNode(expression), itemName);
	}

	/**
	 * Add a new item as a son of the node found by the XPath <tt>expression</tt> which is in the end added just like
	 * in method {@link #addItem(Node, String) addItem}, but with an attribute
	 * value passed as parameter.
	 * 
	 * @param expression
	 *            The given XPath expression that points to a node, on which the
	 *            new item must be added
	 * @param itemName
	 *            The name attributed to the new item
	 * @param attributeName
	 *            The attribute to be added
	 * @param attributeValue
	 *            The value of the attribute to be added
	 */
	public Node addItem(String expression, String itemName,
			String attributeName, String attributeValue)
			throws UnknownNodeException {
		return addItem(getNode(expression), itemName, attributeName,
				attributeValue);
	}

	/**
	 * Retrieve a node with a given XPath expression
	 * 
	 * @param node
	 *            The base node where the found node must be a descendant
	 * @param expression
	 *            The expression, in String format, used to find the desired
	 *            node
	 * @return The Node matching the expression
	 * @throws UnknownNodeException
	 *             Thrown if the node can't be found.
	 */
	public Node getNode(Node node, String expression)
			throws UnknownNodeException {
		// NODE yields the first match in document order, or null when nothing matches or
		// evaluation fails.
		Node foundNode = (Node) evaluateExpression(node, expression,
				XPathConstants.NODE);
		if (foundNode != null) {
			return foundNode;
		} else {
			throw new UnknownNodeException(expression);
		}
	}

	/**
	 * Shortcut to XPath expression evaluation from the root node.
	 * 
	 * @param expression
	 *            The expression, in String format, used to find the desired
	 *            node
	 * @return The Node matching the expression
	 * @throws UnknownNodeException
	 *             Thrown if the node can't be found.
	 */
	public Node getNode(String expression) throws UnknownNodeException {
		return getNode(getRootNode(), expression);
	}

	/**
	 * Provides a shortcut to find a node from a parent node and given its name
	 * 
	 * @param node
	 *            The parent node
	 * @param childName
	 *            The name of the child node to find, as a String
	 * @return The Node representing the searched child node
	 * @throws UnknownNodeException
	 *             Thrown when the there's no node with the specified name in
	 *             the list of children of <tt> node </tt>
	 */
	public Node getChildNode(Node node, String childName)
			throws UnknownNodeException {
		// Only direct children are compared, and text or comment children are named "#text" or
		// "#comment", so they never match an element name. The first match in document order wins.
		NodeList childrenNodes = node.getChildNodes();
		// Search in the node list for the child with the specified name
		for (int i = 0; i < childrenNodes.getLength(); i++) {
			Node currentNode = childrenNodes.item(i);
			if (currentNode.getNodeName().equals(childName)) {
				return currentNode;
			}
		}
		// Message example: a child "size" missing under "font" reports "font/size".
		throw new UnknownNodeException(node.getNodeName() + "/" + childName);
	}

	/**
	 * Provide a shortcut to create a node from a parent node and given its
	 * name, if it doesn't exist
	 * 
	 * @param node
	 *            The parent node
	 * @param childName
	 *            The name of the child node to find, as a String
	 * @return The Node representing the searched child node
	 */
	public Node getChildNodeOrCreate(Node node, String childName) {
		// Same lookup as getChildNode. On a miss the element is appended and the config is marked
		// unstored, so even a read through this method can make store() write.
		NodeList childrenNodes = node.getChildNodes();
		// Search in the node list for the child with the specified name
		for (int i = 0; i < childrenNodes.getLength(); i++) {
			Node currentNode = childrenNodes.item(i);
			if (currentNode.getNodeName().equals(childName)) {
				return currentNode;
			}
		}
		// Create the child node in order to avoid null return
		return addItem(node, childName);
	}

	/**
	 * Retrieve the value of a child node given its name.
	 * 
	 * @param node
	 *            The parent node
	 * @param childName
	 *            The name of the child node to find
	 * @return The value of the searched child node
	 * @throws UnknownNodeException
	 *             Thrown if the child can't be found.
	 */
	public String getChildNodeValue(Node node, String childName)
			throws UnknownNodeException {
		// The value is the trimmed text of the first direct child with that name.
		return getValue(getChildNode(node, childName));
	}

	/**
	 * Retrieve the value of a child node with a given name, and interpret it as
	 * an integer.
	 * 
	 * @param node
	 *            The parent node
	 * @param childName
	 *            The name of the child node to find
	 * @return The int value of the found node
	 * @throws UnknownNodeException
	 *             Thrown if can't access the specified child node.
	 */
	public int getChildNodeIntValue(Node node, String childName)
			throws UnknownNodeException {
		// Empty text reads as 0; non-numeric text throws NumberFormatException, which is not an
		// UnknownNodeException.
		return getIntValue(getChildNode(node, childName));
	}

	/**
	 * Retrieve the value of a child node given its name, and interpret it as a
	 * float.
	 * 
	 * @param node
	 *            The parent node
	 * @param childName
	 *            The name of the child node to find
	 * @return The float value of the found node
	 * @throws UnknownNodeException
	 *             Thrown if can't access the specified child node.
	 */
	public float getChildNodeFloatValue(Node node, String childName)
			throws UnknownNodeException {
		return getFloatValue(getChildNode(node, childName));
	}

	/**
	 * Retrieve the value of a child node given its name, and interpret it as a
	 * boolean.
	 * 
	 * @param node
	 *            The parent node
	 * @param childName
	 *            The name of the child node to find
	 * @return The boolean value of the found node
	 * @throws UnknownNodeException
	 *             Thrown when can't access the specified child node.
	 */
	public boolean getChildNodeBooleanValue(Node node, String childName)
			throws UnknownNodeException {
		return getBooleanValue(getChildNode(node, childName));
	}

	/**
	 * Delete a given node
	 * 
	 * @param node
	 *            The node to be deleted
	 */
	public void removeItem(Node node) {
		// The node must have a parent; calling this on the document itself or on a detached node
		// fails.
		node.getParentNode().removeChild(node);
		revokeStored();
	}

	/**
	 * Delete the first child node of a given base node which has a given
	 * name
	 * 
	 * @param parentNode
	 *            The base parent node
	 * @param childNodeName
	 *            The name of the child node to delete
	 * @return The node at the removed node's index after removal, or null if
	 *         no node was found
	 */
	public Node removeItem(Node parentNode, String childNodeName) {
		// Only the first direct child with that name is removed; later ones stay.
		NodeList children = parentNode.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i).getNodeName().equals(childNodeName)) {
				// The NodeList is live, so after removal item(i) is the former next sibling, which
				// is what gets returned.
				removeItem(children.item(i));
				return children.item(i);
			}
		}
		return null;
	}

	/**
	 * Delete a node given an expression
	 * 
	 * @param expression
	 *            The expression, in String format, used to delete the desired
	 *            node
	 * @throws UnknownNodeException
	 *             Thrown if no node can be found.
	 */
	public void removeItem(String expression) throws UnknownNodeException {
		removeItem(getNode(expression));
	}

	/**
	 * Basic method to add a new attribute to a node
	 * 
	 * @param element
	 *            The node to which the new attribute must be added
	 * @param attrName
	 *            The name of the attribute
	 * 
	 * @param attrValue
	 *            The value of the new attribute to be added
	 * 
	 */
	public void addAttribute(Element element, String attrName, String attrValue) {
		// If the attribute already exists, its value is overridden
		element.setAttribute(attrName, attrValue);

		// setAttribute overwrites an existing value with the same name.
		revokeStored();
	}

	/**
	 * Accesses an attribute, and creates a blank new one if it doesn't exist in
	 * the DOM
	 * 
	 * @param node
	 *            The Node from which the attribute value must be retrieved
	 * @param attrName
	 *            The name of the attribute to access
	 * @return The searched attribute or a newly created one
	 */
	public Node getAttributeOrCreate(Node node, String attrName) {
		// The cast requires an Element; any other node type throws ClassCastException.
		Element element = (Element) node;
		if (!element.hasAttribute(attrName)) {
			// Creating the missing attribute counts as an edit, so reading an absent attribute
			// marks the config unstored.
			addAttribute(element, attrName, "");
		}
		// Returns the Attr node. Its text content is the attribute value, so setNodeText on it
		// sets the value.
		return element.getAttributeNode(attrName);
	}

	/**
	 * Shortcut to retrieve the value of a given attribute
	 * 
	 * @param node
	 *            The Node from which the attribute value must be retrieved
	 * @param attrName
	 *            A String representing the name of the attribute to access
	 * @return The value of the attribute interpreted as a String
	 */
	public String getAttribute(Node node, String attrName) {
		// An absent attribute reads as "" and is created in the DOM as a side effect.
		return getValue(getAttributeOrCreate(node, attrName));
	}

	/**
	 * Add an attribute to a set of nodes that match an expression.
	 * 
	 * @param expression
	 *            The XPath that specifies the node to which the attribute must
	 *            be added
	 * @param attrName
	 *            The name of the attribute to be added
	 * @param attrValue
	 *            The value of the attribute to be added
	 * @throws UnknownNodeException
	 *             Thrown when no node result from the evaluation of the
	 *             expression.
	 * @throws WrongNodeException
	 *             Thrown when the found node is not an {@link Element}.
	 */
	public void addAttribute(String expression, String attrName,
			String attrValue) throws UnknownNodeException, WrongNodeException {
		// Every match gets the attribute. A match that is not an Element, such as a text or
		// attribute node, fails the cast and is reported as WrongNodeException.
		NodeList nodes = getNodeList(expression);
		if (nodes.getLength() == 0) {
			throw new UnknownNodeException(expression);
		} else {
			for (int i = 0; i < nodes.getLength(); i++) {
				try {
					// Elements handled before a failing one keep their new attribute; the loop
					// stops at the first failure.
					this.addAttribute((Element) nodes.item(i), attrName,
							attrValue);
				} catch (Throwable throwable) {
					throw new WrongNodeException(nodes.item(i).getNodeName(),
							throwable);
				}
			}
		}
	}

	/**
	 * Shortcut to set the text value of a Node
	 * 
	 * @param node
	 *            The Node whose text must be set
	 * @param text
	 *            The text to put in the node
	 */
	public void setNodeText(Node node, String text) {
		// On an element, setTextContent replaces all children with one text node, so any child
		// elements are lost. On an Attr it sets the attribute value.
		node.setTextContent(text);
		revokeStored();
	}

	/**
	 * Shortcut to set the text value of a set of nodes
	 * 
	 * @param node
	 *            The base node
	 * @param expression
	 *            The XPath that specifies the node to which the text must be
	 *            set
	 * @param text
	 *            The text to put in the node
	 * @throws UnknownNodeException
	 *             Thrown when no node result from the evaluation of the
	 *             expression.
	 */
	public void setText(Node node, String expression, String text)
			throws UnknownNodeException {
		// Zero matches throw before any change; otherwise every match gets the same text.
		NodeList nodes = getNodeList(node, expression);
		if (nodes.getLength() == 0) {
			throw new UnknownNodeException();
		} else {
			for (int i = 0; i < nodes.getLength(); i++) {
				setNodeText(nodes.item(i), text);
			}
		}
	}

	/**
	 * Shortcut to set the text value of the matching nodes from the
	 * root node
	 * 
	 * @param expression
	 *            The XPath that specifies the node to which the text must be
	 *            set
	 * @param text
	 *            The new text to put in the node
	 * @throws UnknownNodeException
	 *             Thrown if the expression evaluation results in no node.
	 */

	public void setText(String expression, String text)
			throws UnknownNodeException {
		setText(getRootNode(), expression, text);
	}

	/**
	 * Return the value of a node
	 * 
	 * @param node
	 *            The node containing the value to be retrieved
	 * @return The textual value of the node
	 */
	public String getValue(Node node) {
		// getTextContent joins all descendant text, and outer whitespace is trimmed. Example: "\n
		// 12 \n" gives "12".
		return node.getTextContent().trim();
	}

	/**
	 * Return the value of a node content
	 * 
	 * @param node
	 *            The base node where the found node must be a descendant
	 * 
	 * @param expression
	 *            The XPath (relative to <tt>node</tt>) used to find the
	 *            desired node
	 * @return The String content of the node retrieved by the given expression
	 * @throws UnknownNodeException
	 *             Thrown when no node result from the evaluation of <tt>expression</tt>.
	 */
	public String getValue(Node node, String expression)
			throws UnknownNodeException {
		// Only the first node matching the expression is read.
		Node valueNode = getNode(node, expression);
		if (valueNode != null) {
			return getValue(valueNode);
		}
		throw new UnknownNodeException(
				"Unknown node: " + expression);

	}

	/**
	 * Shortcut to retrieve a value of a node by its XPath expression from the
	 * root node
	 * 
	 * @param expression
	 *            The XPath (relative to the root node) used to find the
	 *            desired node
	 * @return The value of a node retrieved with the given expression as a
	 *         String
	 * @throws UnknownNodeException
	 *             Thrown when no node result from the evaluation of
	 *             <tt>expression</tt>.
	 */
	public String getValue(String expression) throws UnknownNodeException {
		return getValue(getRootNode(), expression);
	}

	/**
	 * Shortcut to retrieve a node content as an int
	 * 
	 * @param node
	 *            The node for which the value must be retrieved
	 * @return An int representing the value of a node content
	 */
	public int getIntValue(Node node) {
		// Examples: "" becomes "0" and gives 0; " 42 " is trimmed to "42" and gives 42; "4.2" or
		// "abc" throws NumberFormatException.
		return Integer.parseInt(checkedStringNumber(getValue(node)));
	}

	/**
	 * Shortcut to retrieve the value of a node by an expression as an int
	 * 
	 * @param node
	 *            The base node where the found node must be a descendant
	 * @param expression
	 *            The XPath (relative to <tt>node</tt>) used to find the
	 *            desired node
	 * 
	 * @return The value of a node retrieved with the given expression as an int
	 * @throws UnknownNodeException
	 *             Thrown when no node result from the evaluation of
	 *             <tt>expression</tt>.
	 */
	public int getIntValue(Node node, String expression)
			throws UnknownNodeException {

		return getIntValue(getNode(node, expression));
	}

	/**
	 * Shortcut to retrieve a value of a node by its XPath expression from the
	 * root node as an int value
	 * 
	 * @param expression
	 *            The XPath (relative to the root node) used to find the
	 *            desired node
	 * 
	 * @return The value of a node retrieved with the given expression as an int
	 * @throws UnknownNodeException
	 *             Thrown when no node result from the evaluation of
	 *             <tt>expression</tt>.
	 */
	public int getIntValue(String expression) throws UnknownNodeException {
		return getIntValue(getNode(expression));
	}

	/**
	 * Ensures a string does not fail when trying to converting to a number
	 * type, and replace it with 0 if it's an empty string
	 * 
	 * @param number
	 *            The input string number
	 * @return The passed string if not empty, or 0
	 */
	private String checkedStringNumber(String number) {
		// Only the exact empty string is replaced. Whitespace-only text has already been trimmed
		// to "" by getValue.
		return !"".equals(number) ? number : "0";
	}

	/**
	 * Shortcut to retrieve a node content as a float
	 * 
	 * @param node
	 *            The node for which the value must be retrieved
	 * 
	 * @return The value of the node as a float
	 */
	public float getFloatValue(Node node) {
		// Empty text gives 0.0; "1.5", "1e3" and "NaN" parse; other text throws
		// NumberFormatException.
		return Float.parseFloat(checkedStringNumber(getValue(node)));
	}

	/**
	 * Shortcut to retrieve a node content by an expression as a float
	 * 
	 * @param node
	 *            The base node where the found node must be a descendant
	 * @param expression
	 *            The XPath (relative to <tt>node</tt>) used to find the
	 *            desired node
	 * 
	 * @return The value of a node retrieved with the given expression as a
	 *         float
	 * @throws UnknownNodeException
	 *             Thrown when no node result from the evaluation of
	 *             <tt>expression</tt>.
	 */
	public float getFloatValue(Node node, String expression)
			throws UnknownNodeException {
		return getFloatValue(getNode(node, expression));
	}

	/**
	 * Shortcut to retrieve a value of a node by its XPath expression from the
	 * root node as a float
	 * 
	 * @param expression
	 *            The XPath (relative to the root node) used to find the
	 *            desired node
	 * 
	 * @return The value of a node retrieved with the given expression as a
	 *         float
	 * @throws UnknownNodeException
	 *             Thrown when no node result from the evaluation of
	 *             <tt>expression</tt>.
	 */
	public float getFloatValue(String expression) throws UnknownNodeException {
		return getFloatValue(getNode(expression));
	}

	/**
	 * Shortcut to retrieve a node content as a boolean
	 * 
	 * @param node
	 *            The node for which the value must be retrieved
	 * @return The value of the node as a boolean
	 */
	public boolean getBooleanValue(Node node) {
		// Only the exact trimmed text "true" is true; "TRUE", "yes", "1" and empty text are all
		// false.
		return getValue(node).equals("true");
	}

	/**
	 * Shortcut to retrieve a node content by an expression as a boolean
	 * 
	 * @param node
	 *            The base node where the found node must be a descendant
	 * @param expression
	 *            The XPath (relative to <tt>node</tt>) used to find the
	 *            desired node
	 * 
	 * @return The value of a node retrieved with the given expression as a
	 *         boolean
	 * @throws UnknownNodeException
	 *             Thrown when no node result from the evaluation of
	 *             <tt>expression</tt>.
	 */
	public boolean getBooleanValue(Node node, String expression)
			throws UnknownNodeException {
		return getBooleanValue(getNode(node, expression));
	}

	/**
	 * Shortcut to retrieve node value by an expression as a boolean
	 * 
	 * @param expression
	 *            The XPath (relative to the root node) used to find the
	 *            desired node
	 * 
	 * @return The value of a node retrieved with the given expression as a
	 *         boolean
	 * @throws UnknownNodeException
	 *             Thrown when no node result from the evaluation of
	 *             <tt>expression</tt>.
	 */

	public boolean getBooleanValue(String expression)
			throws UnknownNodeException {
		return getBooleanValue(getNode(expression));
	}

	/**
	 * Test if the node resulting from the evaluation of an expression has a
	 * value
	 * 
	 * @param expression
	 *            The expression evaluated
	 * 
	 * @return A boolean value that defines whether it has a (non-blank) value
	 *         or not
	 */
	public boolean hasValue(String expression) {
		// Only the first match is inspected; later matches that have text are ignored.
		NodeList result = getNodeList(expression);
		if (result.getLength() > 0) {
			// Whitespace-only text counts as having no value.
			if ((result.item(0).getTextContent() != null)
					&& !result.item(0).getTextContent().trim().isEmpty()) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Test if there's a node with a given expression
	 * 
	 * @param expression
	 *            The expression evaluated
	 * @return A boolean value that defines whether the node exists or not
	 */
	public boolean hasItem(String expression) {
		// Any match counts, including an element with no text.
		if (getNodeList(expression).getLength() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Retrieve the value of all nodes corresponding to a given XPath expression
	 * from the root node
	 * 
	 * @param expression
	 *            The XPath (relative to the root node) used to find the
	 *            desired node
	 * 
	 * @return An array containing the value of all nodes matching the desired
	 *         XPath expression, as Strings
	 */
	public String[] getValuesList(String expression) {
		return getValuesList(getRootNode(), expression);
	}

	/**
	 * Retrieve the value of all nodes corresponding to a given XPath expression
	 * from a given base node
	 * 
	 * @param node
	 *            The base node where the found node must be a descendant
	 * @param expression
	 *            The XPath (relative to <tt>node</tt>) used to find the
	 *            desired node
	 * @return An array containing the value of all nodes matching the desired
	 *         XPath expression, as Strings
	 */
	public String[] getValuesList(Node node, String expression) {
		NodeList nodes = getNodeList(node, expression);
		String[] valuesList = new String[nodes.getLength()];
		for (int i = 0; i < nodes.getLength(); i++) {
			// The expression must select attribute or text nodes, such as "profile/@id"; in DOM an
			// element's node value is null.
			valuesList[i] = nodes.item(i).getNodeValue().trim();
		}
		return valuesList;
	}

	/**
	 * Return whether the DOM object has been stored since its last
	 * modification.
	 * 
	 * @return Whether the DOM object has been stored since its last
	 *         modification.
	 */
	public boolean isStored() {
		return stored;
	}

	/**
	 * Return the name used for the root item of this object contained in the
	 * XML file. Default implementation uses the name "config".
	 * 
	 * @return The name used for the root item of this object.
	 */
	public String getRootItemName() {
		// Existing files must use the same root element name; MainConfig overrides it with
		// "mainConfig".
		return "config";
	}

	/**
	 * Return the root node of this object
	 * 
	 * @return The root node of this object
	 */
	public Node getRootNode() {
		// Retrieve the node, or create it if it doesn't exists yet
		return getChildNodeOrCreate(getDOM(), getRootItemName());
	}

	/** Used to filter all the configuration files */
	public static FilenameFilter getFilter = new FilenameFilter() {
		// Matches by suffix only: "display.xml" passes, "display.xml.bak" does not. It reads the
		// static field at call time, so an overridden getConfigExtension has no effect here.
		public boolean accept(File directory, String fileName) {
			return fileName.endsWith("." + CONFIG_EXTENSION);
		}
	};
}
