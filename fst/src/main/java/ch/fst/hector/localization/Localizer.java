package ch.fst.hector.localization;

import ch.fst.hector.config.DefaultableConfig;
import ch.fst.hector.config.exceptions.ConfigLoadingException;
import ch.fst.hector.config.exceptions.UnknownNodeException;
import ch.fst.hector.resource.ResourcesManager;

import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * The Localizer class provides internationalization support.
 */
public class Localizer extends DefaultableConfig {
//================================================================================================================================================
// members
//================================================================================================================================================
	/**
	 * the logger
	 */
	private static Logger logger = Logger.getLogger(Localizer.class);
	
	/**
	 * the directory that contains all the localization files
	 */
	public static String CONFIG_DIRECTORY = "localization/";
	/**
	 * the languages supported by Hector 
	 */
	public static String[] languages = { "english", "french", "german", "spanish", "italian" };
	/**
	 * the languages iso codes supported by Hector
	 */
	private static String[] isoCodes = { "en", "fr", "de", "es", "it" };
	/**
	 * the default language if none specified
	 */
	public static String defaultLanguage = "english";
	
	/**
	 * the language used
	 */
	private String language;
	/**
	 * where the module containing the localizer is located
	 */
	private String modulePath;
	
	/**
	 * a cache of localized strings, to speed the access
	 */
	private HashMap<String, String> localizationCache;

//================================================================================================================================================
// static methods
//================================================================================================================================================
	/**
	 * returns the language corresponding to the iso code
	 * @param iso
	 * @return	the language
	 */
	public static String getLanguage(String iso) {
		// languages and isoCodes are parallel arrays, where index i of one matches index i of the
		// other. Both must keep the same order and length, e.g. "de" gives "german".
		for(int i=0; i < languages.length; i++) {
			if(isoCodes[i].equals(iso)) return languages[i];
		}
		// An unknown code, or null, gives the default language, e.g. "pt" yields "english".
		return defaultLanguage;
	}

//================================================================================================================================================
// constructors
//================================================================================================================================================
	/**
	 * creates a Localizer, using the given module to compute xpath
	 * @param language
	 * @param module
	 * @throws ConfigLoadingException
	 */
	public Localizer(String language, String module) throws ConfigLoadingException {
		// language and modulePath must be set before reload, because getConfigDirectory and
		// getConfigName are built from them.
		doInitialization(language, module);
		reload();
	}
	/**
	 * creates a Localizer using "" as a module
	 * @param language
	 * @throws ConfigLoadingException
	 */
	public Localizer(String language) throws ConfigLoadingException {
		// An empty module means no jar prefix, so the XPath space is 4.
		this(language, ""); 
	}

	/**
	 * @see DefaultableConfig.getConfigDirectory()
	 */
	@Override
	protected String getConfigDirectory() {
		// E.g. module "speech" gives "speech.jar:localization/", and no module gives just
		// "localization/".
		return modulePath + CONFIG_DIRECTORY;
	}

	/**
	 * @see DefaultableConfig.getConfigName()
	 */
	@Override
	protected String getConfigName() {
		// The configuration file is named after the language name, not the iso code, e.g.
		// "french".
		return getLanguage();
	}

	/**
	 * @see DefaultableConfig.getConfigSpace()
	 */
	@Override
	protected int getConfigSpace() {
		return getLocalizerSpace();
	}

	/**
	 * @see DefaultableConfig.getDefaultConfigName()
	 */
	@Override
	protected String getDefaultConfigName() {
		return defaultLanguage;
	}

	/**
	 * @see DefaultableConfig.getDefaultConfigSpace()
	 */
	@Override
	protected int getDefaultConfigSpace() {
		return getLocalizerSpace();
	}
	
	/**
	 * @see DefaultableConfig.getRootItemName()
	 */
	@Override
	public String getRootItemName() {
		return "localization";
	}
	
//================================================================================================================================================
// protected methods
//================================================================================================================================================
	/**
	 * Initialize the Localizer's fields
	 * @param language
	 * @param module
	 */
	protected void doInitialization(String language, String module) {
		localizationCache = new HashMap<String, String>();
		// Only an empty string falls back to the default language. A null language is kept as
		// null.
		this.language = ((!"".equals(language))?language:defaultLanguage);
		// E.g. "speech" becomes "speech.jar:". The colon separates the jar from the directory that
		// getConfigDirectory appends.
		modulePath = (!"".equals(module))?(module + ".jar") + ":":"";
		super.doInitialization();
	}
	
	/**
	 * Returns the XPath space to be used for localization (either the absolute path of the root item or a relative path from the module)
	 * @return MODULE_SPACE for a path relative to the module, HECTOR_SPACE for an absolute path
	 */
	protected int getLocalizerSpace() {
		return (modulePath != "")?ResourcesManager.MODULE_SPACE:ResourcesManager.HECTOR_SPACE;
	}

//================================================================================================================================================
// public methods
//================================================================================================================================================
	/**
	 * Gets the localizer's xml configuration file name
	 * @return the localizer's xml configuration file name
	 */
	public String getLanguage() {
		return language;
	}

	/**
	 * returns the localized string corresponding to the path if any, else the path.
	 * @param	a path in the localization files
	 * @return	the corresponding string in the language set.
	 */
	public String get(String path) {
		// Only found strings are cached. A path present in neither file is looked up and warned
		// about again on every call.
		String localized = localizationCache.get(path);
		if(localized == null) {
			// looks for an entry in the specific language localization file
			setDefaults(false);
			try {
				localized = getValue(path);
			}
			catch(UnknownNodeException uneS) {
				// not found, looks for an entry in the default language localization file
				setDefaults(true);
				try {
					localized = getValue(path);
				}
				catch(UnknownNodeException uneD) {
					// log a warning : not supported
					logger.warn("Localization key present neither in specific nor in default language: " + path);
					// The path itself is returned so the caller still has a string to display.
					return path;
				}
			}
			// Strings found only in the default language file are cached too, so later calls skip
			// both lookups.
			localizationCache.put(path, localized);
		}
		return localized;
	}
	
	@Override
	public String toString() {
		return configResource.toString();
	}
}
