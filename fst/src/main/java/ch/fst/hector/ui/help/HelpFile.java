package ch.fst.hector.ui.help;

import ch.fst.hector.Utils;
import ch.fst.hector.localization.NamedEntity;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * Class modeling a help file, usually html
 */
public class HelpFile extends NamedEntity {

    // Logger
    private static Logger logger = Logger.getLogger(HelpFile.class);

    // Xpath object
    private static XPath xpath = XPathFactory.newInstance().newXPath();

    // Constant
    public static String HELP_EXTENSION = ".html"; //$NON-NLS-1$
    /**
     * Resolves to "index.html".
     */
    public static String HELP_INDEX = "index" + HELP_EXTENSION; //$NON-NLS-1$

    // The help file object
    protected Document helpFileDOM;
    private File helpFile;

    /**
     * Main constructor
     */
    public HelpFile(File helpFile) {
	// Name is file name, just for default
	super(helpFile.getName());
	this.helpFile = helpFile;
	// Parsing happens at construction; on failure it is only logged and helpFileDOM stays null.
	loadHelpFile();
    }

    // //////////////////////////////////////////////////////////////////////////
    // Internationalization
    // //////////////////////////////////////////////////////////////////////////

    @Override
    public String getLocalizationXPath() {
	return "";
    }

    @Override
    public String getInternalName() {
	final String internalName = helpFile.getName();

	// Generic index file equals container name
	if (internalName.equals(HELP_INDEX))
	    return getContainerName();

	// Normal case
	return internalName.replaceFirst(HELP_EXTENSION, "");
    }

    @Override
    public String getLocalizedName() {
	try {
	    // The localized name is extracted from the html title tag
	    return xpath.evaluate("/html/head/title", helpFileDOM); //$NON-NLS-1$
	} catch (XPathExpressionException xpee) {
	    Utils.logError(logger, xpee);
	    return "";
	}

    }

    // //////////////////////////////////////////////////////////////////////////
    // Loading
    // //////////////////////////////////////////////////////////////////////////

    protected void loadHelpFile() {
	logger.info("Loading help file from " + helpFile.getAbsolutePath()); //$NON-NLS-1$

	try {
	    DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
	    // Do not resolve external general entities
	    domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    DocumentBuilder domBuilder = domFactory.newDocumentBuilder();
	    helpFileDOM = domBuilder.parse(helpFile);
	} catch (Throwable exception) {
	    // Must not be blocking
	    Utils.logError(logger, "An error occurred while loading help file.", exception); //$NON-NLS-1$
	}
    }

    protected String getContainerName() {
	// Requires at least two parent directories; otherwise getParentFile returns null and this
	// throws.
	return helpFile.getParentFile().getParentFile().getName();
    }

    // //////////////////////////////////////////////////////////////////////////
    // Collaboration with BrowserWindow
    // //////////////////////////////////////////////////////////////////////////

    public String getURL() {
	// Gives a file: URI built from the absolute path.
	return helpFile.toURI().toString();
    }

}
