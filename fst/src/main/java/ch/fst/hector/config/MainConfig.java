package ch.fst.hector.config;

import ch.fst.hector.config.exceptions.ConfigLoadingException;
import ch.fst.hector.config.exceptions.UnknownNodeException;
import ch.fst.hector.profile.exception.DuplicateProfileException;
import ch.fst.hector.profile.exception.ProfileRemovalException;
import ch.fst.hector.profile.exception.UnknownProfileException;
import ch.fst.hector.profile.exception.UnreachableProfileException;
import ch.fst.hector.resource.ResourcesManager;

import java.io.File;

import org.w3c.dom.Node;

/**
 * This class represents the main configuration, which is accessible through the modules. It provides
 * additional accessors for profile-relative data.
 *
 */
public class MainConfig extends Config {

    // -------------------------------------------
    // Definition of private attributes
    // -------------------------------------------

    /**
     * Relative path of the directory containing the main configuration file
     */
    private static String CONFIG_DIRECTORY = "";

    /**
     * Name of the main configuration file, used for identification by the ResourcesManager.
     */
    private static String CONFIG_NAME = "ch.fst.hector.config";

    /**
     * Name of the "profiles" node in the config, containing all profile-relative information.
     */
    private static String PROFILES_NODE_NAME = "profiles";

    /**
     * Names of the children under the license node.
     */
    private static String LICENSE_NODE_NAME = "license";

    private static String CODE_NODE_NAME = "code";

    private static String ACTIVATION_NODE_NAME = "activation";


    // -------------------------------------------
    // Definition of public methods
    // -------------------------------------------

    /**
     * Constructor that just calls the corresponding superclass version
     *
     * @throws ConfigLoadingException
     *             Thrown when the loading of the object fails.
     */
    public MainConfig() throws ConfigLoadingException {
        // The file is loaded here, so construction fails with ConfigLoadingException when parsing
        // fails.
        super(true);
    }

    /**
     * Overridden {@link getConfigDirectory} method, that returns
     * {@link CONFIG_DIRECTORY} because it is a constant for this object.
     * 
     * @return The relative path of the directory containing the main configuration file
     */
    @Override
    protected String getConfigDirectory() {
        // The empty directory makes the path just name plus extension: "ch.fst.hector.config.xml".
        return CONFIG_DIRECTORY;
    }

    /**
     * Return the name of this configuration.
     *
     * @return The name of this configuration
     */
    @Override
    protected String getConfigName() {
        return CONFIG_NAME;
    }

    /**
     * Return the type of provider used to get this object's resource
     *
     * @return The type of provider used to get this object's resource
     */
    @Override
    protected int getConfigSpace() {
        return ResourcesManager.SYSTEM_SPACE;
    }

    @Override
    public String getRootItemName() {
        // Existing files must use this root element name.
        return "mainConfig";
    }

    /**
     * Return the profiles node of the config
     *
     * @return The profiles node of the config
     */
    public Node getProfilesNode() {
        // Created under the root when it is missing, which marks the config unstored.
        return getChildNodeOrCreate(getRootNode(), PROFILES_NODE_NAME);
    }

    /**
     * Retrieve the path of a given profile.
     *
     * @param profileID
     *            The name identifying the profile
     * @return The path of the profile, as a String
     * @throws UnreachableProfileException
     *             Thrown when the directory associated with the passed profile is not accessible
     *             (doesn't exist, for example)
     * @throws UnknownProfileException
     *             Thrown when the profile can't be found
     */
    public String getProfilePath(String profileID)
            throws UnknownProfileException, UnreachableProfileException {
        try {
            // Example: id abc builds profile[@id = 'abc'] under the profiles node, and the path is
            // that element's trimmed text.
            String profilePath = getValue(getProfilesNode(), "profile[@id = " + xpathLiteral(profileID) + "]");
            // Checked on every read, so a known profile whose directory is gone gives
            // UnreachableProfileException rather than UnknownProfileException.
            if (!directoryIsOk(profilePath)) {
                throw new UnreachableProfileException(profilePath);
            }
            return profilePath;
        } catch (UnknownNodeException une) {
            throw new UnknownProfileException(profileID, une);
        }
    }

    /**
     * Build an XPath string literal holding the given value, whatever quotes it contains.
     *
     * @param value
     *            The value to quote
     * @return The XPath literal
     */
    private static String xpathLiteral(String value) {
        // String.valueOf turns a null id into the text "null".
        String text = String.valueOf(value);
        // XPath 1.0 literals have no escape for quotes, so the quote style is picked to suit the
        // value. Example: a"b gives 'a"b'.
        if (text.indexOf('\'') < 0) {
            return "'" + text + "'";
        }
        // Example: a'b gives "a'b".
        if (text.indexOf('"') < 0) {
            return "\"" + text + "\"";
        }
        // Both kinds of quote are present: each ' is spliced in as a separate "'" argument.
        // Example: a'b"c gives concat('a', "'", 'b"c').
        return "concat('" + text.replace("'", "', \"'\", '") + "')";
    }

    /**
     * Check whether a directory is accessible or not, that is whether the path exists and is a
     * directory.
     *
     * @param path
     *            The path of the directory
     * @return A boolean defining whether the directory is accessible or not
     */
    private boolean directoryIsOk(String path) {
        // A relative path resolves against the working directory of the process.
        File directory = new File(path);
        if (directory.exists() && directory.isDirectory()) {
            return true;
        }

        return false;
    }

    /**
     * Set the path associated with a profile identifier.
     *
     * @param profileID
     *            The name identifying the profile
     * @param profilePath
     *            The path of the profile, as a String
     * @throws UnreachableProfileException
     *             Thrown if the directory associated with the passed profile is not accessible
     *             (doesn't exist, for example)
     * @throws UnknownNodeException
     *             Thrown if the profile can't be found in the {@link #getProfilesNode profiles
     *             node} of the config
     * @throws UnknownProfileException
     *             Thrown when the profile can't be found in the list of profiles
     */
    public void setProfilePath(String profileID, String profilePath)
            throws UnknownProfileException, UnknownNodeException, UnreachableProfileException {
        // The id is checked first, then the directory; nothing changes if either check fails.
        if (profileExists(profileID)) {
            if (directoryIsOk(profilePath)) {
                setText(getProfilesNode(), "profile[@id = " + xpathLiteral(profileID) + "]", profilePath);
            } else {
                throw new UnreachableProfileException(profilePath);
            }
        } else {
            throw new UnknownProfileException(profileID);
        }
    }

    /**
     * Return the list of available profiles, as an array of strings containing the profile
     * identifiers
     *
     * @return An array of Strings, each containing the identifier of a profile
     */
    public String[] getProfilesList() {
        // Ids come back trimmed, in document order; addProfile keeps them unique.
        return getValuesList(getProfilesNode(), "profile/@id");
    }

    /**
     * Determine whether a profile exists or not, in the profiles list of the config. Note that the
     * directory associated with the profile is not tested
     *
     * @param profileID
     *            The name identifying the profile
     * @return A boolean defining whether the profile exists or not
     */
    public boolean profileExists(String profileID) {
        // A null id is never found, and the comparison is exact and case-sensitive.
        if (profileID != null) {
            String[] profilesList = getProfilesList();
            for (int i = 0; i < profilesList.length; i++) {
                if (profilesList[i].equals(profileID)) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Select a profile as current, which simply changes the "current" attribute to the name of the
     * given profile.
     *
     * @param profileID
     *            The name identifying the profile
     * @throws UnknownProfileException
     *             Thrown when the profile passed can't be found in the list of profiles of the
     *             config
     */
    public void setCurrentProfile(String profileID) throws UnknownProfileException {
        if (profileExists(profileID)) {
            // The current profile is kept as the "current" attribute of the profiles node; setting
            // the text of the Attr sets its value.
            setNodeText(getAttributeOrCreate(getProfilesNode(), "current"), profileID);
        } else {
            throw new UnknownProfileException(profileID);
        }
    }

    /**
     * Return the current profile name
     *
     * @return A String containing the current profile identifier
     */
    public String getCurrentProfile() {
        // An absent attribute is created empty, so with no current profile this returns "" and
        // marks the config unstored.
        return getValue(getAttributeOrCreate(getProfilesNode(), "current"));
    }

    /**
     * Tell whether the profile reported as the current one is known and accessible from a
     * directory point of view.
     *
     * @return A boolean that defines whether the current profile is reachable or not.
     */
    public boolean currentProfileIsReachable() {
        try {
            // The returned path is discarded; only the exceptions matter. An empty current profile
            // is unknown and gives false.
            getProfilePath(getCurrentProfile());
            return true;
        } catch (UnreachableProfileException upe) {
            return false;
        } catch (UnknownProfileException upe) {
            return false;
        }
    }

    /**
     * Add a new profile to the config.
     *
     * @param profileID
     *            The name according to which the profile will be identified
     * @param profilePath
     *            The path of the new profile
     * @throws DuplicateProfileException
     *             Thrown when the profile already exists, making it impossible to create a similar
     *             profile
     * 
     */
    public void addProfile(String profileID, String profilePath) throws DuplicateProfileException {
        if (!profileExists(profileID)) {
            // Appends a profile element with the id attribute and the path as text. Unlike
            // setProfilePath, the directory is not checked here.
            setNodeText(addItem(getProfilesNode(), "profile", "id", profileID), profilePath);
        } else {
            throw new DuplicateProfileException(profileID);
        }
    }

    /**
     * Remove a profile from the config
     *
     * @param profileID
     *            Name of the profile to be removed, as a String
     * @throws ProfileRemovalException
     *             Thrown when the removal of the profile goes wrong
     */
    public void removeProfile(String profileID) throws ProfileRemovalException {
        // An unknown id is ignored without an exception.
        if (profileExists(profileID)) {
            try {
                // Evaluated from the root, so this matches mainConfig/profiles/profile; only the
                // first match is removed.
                removeItem("profiles/profile[@id = " + xpathLiteral(profileID) + "]");
            } catch (UnknownNodeException une) {
                throw new ProfileRemovalException(profileID, une);
            }
        }
    }

    /**
     * Determine whether this option is enabled or not in the config. The option is defined as
     * enabled if the node doesn't exist or its value is "true".
     *
     * @return A boolean value defining whether this option is enabled or not
     */
    public boolean getHideProfilesOnStartup() {
        try {
            // A missing node means true, but a present node is true only for the exact text
            // "true", so empty text gives false.
            return getBooleanValue(getChildNode(getRootNode(), "hideProfilesDialog"));
        } catch (UnknownNodeException une) {
            return true;
        }
    }

    /**
     * Set the value of the matching option.
     *
     * @param value
     *            The value to set, as a boolean
     */
    public void setHideProfilesOnStartup(boolean value) {
        // Stored as "true" or "false", the form getBooleanValue expects.
        setNodeText(getChildNodeOrCreate(getRootNode(), "hideProfilesDialog"), String.valueOf(value));
    }

    /**
     * Return the index of the actual selected profile in the profiles list
     *
     * @return The index of the actual selected profile in the profiles list, or -1 if not found
     */
    public int getCurrentProfileIndex() {
        // The index follows the document order of getProfilesList; the result is -1 when the
        // current profile is empty or unlisted.
        String[] profiles = getProfilesList();
        String currentProfile = getCurrentProfile();
        for (int i = 0; i < profiles.length; i++) {
            if (profiles[i].equals(currentProfile)) {
                return i;
            }
        }
        return -1;
    }

    public Node getLicenseNode() {
        // Created under the root when it is missing, which marks the config unstored.
        return getChildNodeOrCreate(getRootNode(), LICENSE_NODE_NAME);
    }

    public String getLicenseCode() {
        // Reading creates the code node when it is missing, so this getter can mark the config
        // unstored.
        return getValue(getChildNodeOrCreate(getLicenseNode(), CODE_NODE_NAME));
    }

    public void setLicenseCode(String licenseCode) {
        setNodeText(getChildNodeOrCreate(getLicenseNode(), CODE_NODE_NAME), licenseCode);
    }

    public String getActivationCode() {
        // Reading creates the activation node when it is missing, so this getter can mark the
        // config unstored.
        return getValue(getChildNodeOrCreate(getLicenseNode(), ACTIVATION_NODE_NAME));
    }

    public void setActivationCode(String activationCode) {
        setNodeText(getChildNodeOrCreate(getLicenseNode(), ACTIVATION_NODE_NAME), activationCode);
    }
}
