/*
 * Maps a loading-space constant to a base directory and builds Resource objects rooted there.
 * getSpacePath gives the base, and createResource joins it with a relative path and picks file or
 * jar mode and writability per space. The user directory is static shared state that
 * setUserDirectory must set, after checking it exists, before USER_SPACE paths resolve.
 */
package ch.fst.hector.resource;

import ch.fst.hector.Hector;
import ch.fst.hector.module.ModulesManager;
import ch.fst.hector.platforms.PlatFormsManager;
import ch.fst.hector.resource.exception.ResourcesManagerException;

import org.apache.log4j.Logger;

public class ResourcesManager {
	private static Logger logger = Logger.getLogger(ResourcesManager.class);

	public static final int APPLICATION_SPACE = 1;
	public static final int USER_SPACE = 2;
	public static final int SYSTEM_SPACE = 3;
	public static final int HECTOR_SPACE = 4;
	public static final int MODULE_SPACE = 5;
	public static final int ABSOLUTE_SPACE = 6;

	private static String userDirectory;

	public static void setUserDirectory(String directory) throws ResourcesManagerException {
		if (new Resource(directory).exists()) {
			userDirectory = directory;
		} else {
			throw new ResourcesManagerException("User directory unreachable: '" + directory + "'");
		}
	}

	public static String getSpacePath(int loadingSpace) {
		switch (loadingSpace) {

		case APPLICATION_SPACE:
			return ".";

		case USER_SPACE:
			// Without a user directory the base is empty, so createResource yields "/" + path,
			// e.g. "prefs.xml" becomes "/prefs.xml".
			if (userDirectory != null && !userDirectory.isEmpty()) {
				return userDirectory;
			} else {
				logger.error("User directory not set. Use setUserDirectory() first.");
				return "";
			}

		case SYSTEM_SPACE:
			return PlatFormsManager.getCurrentPlatForm().homeDirectory() + "/"
					+ PlatFormsManager.getCurrentPlatForm().preferencesDirectory();

		case HECTOR_SPACE:
			// The application directory also holds the jar that createResource opens for this
			// space.
			return getSpacePath(APPLICATION_SPACE);
		default:
			return "";
		}

	}

	public static Resource createResource(String resourcePath, int loadingSpace) {
		switch (loadingSpace) {

		case APPLICATION_SPACE:
			// Application files are read-only; user and system files are writable, e.g. USER_SPACE
			// with "/home/u" and "a.txt" gives writable "/home/u/a.txt".
			return new Resource(getSpacePath(loadingSpace) + "/" + resourcePath);

		case USER_SPACE:
		case SYSTEM_SPACE:
			return new Resource(getSpacePath(loadingSpace) + "/" + resourcePath, true);

		case HECTOR_SPACE:
			return new Resource(getSpacePath(APPLICATION_SPACE) + "/" + Hector.JAR_NAME, resourcePath);
		// ModulesManager supplies the jar path relative to the application directory and the entry
		// path inside that jar.
		case MODULE_SPACE:
			return new Resource(getSpacePath(APPLICATION_SPACE) + "/"
					+ ModulesManager.getModuleRelativePath(resourcePath),
					ModulesManager.getModuleItemPath(resourcePath));
		case ABSOLUTE_SPACE:
			return new Resource(resourcePath, true);

		default:
			// Unknown space constants give null.
			return null;
		}
	}
}
