package ch.fst.hector.profile;

import ch.fst.hector.Hector;
import ch.fst.hector.Utils;
import ch.fst.hector.config.exceptions.ConfigLoadingException;
import ch.fst.hector.config.exceptions.ConfigStoringException;
import ch.fst.hector.localization.Localizer;
import ch.fst.hector.module.exceptions.NoneInstalledModuleException;
import ch.fst.hector.platforms.PlatFormsManager;
import ch.fst.hector.profile.exception.DuplicateProfileException;
import ch.fst.hector.profile.exception.UnknownProfileException;
import ch.fst.hector.profile.exception.UnreachableProfileException;
import ch.fst.hector.resource.ResourcesManager;
import ch.fst.hector.resource.exception.ResourcesManagerException;
import ch.fst.hector.ui.window.SplashScreen;
import ch.fst.hector.ui.window.WindowsManager;
import ch.fst.hector.ui.workspace.HectorConfig;
import ch.fst.hector.ui.workspace.WorkSpace;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * Instantiates the Hector main windows from within a profile environnement.
 * 
 */
public class ProfilesManager {

	static Logger logger = Logger.getLogger(ProfilesManager.class);

	/**
	 * Language to use to load, this is a very first loading, so has to be considered as we don't have real access to configuration file.
	 */
	private static String currentLanguage;

	/**
	 * If no profile was yet defined, we have to create a new profile with this name.
	 */
	private static String defaultProfileName = "default";
	
	/**
	 * Choose the user/profile.
	 */
	public static void init() {
		// Create windows which may be used everywhere
		ProfilesChooser profilesChooser = new ProfilesChooser(Hector.hectorDisplay, getCurrentLocalizer(), Hector.mainConfig);
		// Registered first, so later code can show it by name.
		WindowsManager.registerWindow(profilesChooser);

		// If no profile defined, then create a default one, and hide it.
		if (Hector.mainConfig.getCurrentProfile().isEmpty()) {
			// An empty current profile means first launch. The default profile is created, made
			// current, and set to skip the chooser.
			createDefaultProfile();
		}

		// With the chooser hidden on startup, the current profile is launched directly. Any
		// failure falls back to showing the chooser with the error.
		if (Hector.mainConfig.getHideProfilesOnStartup()) {
			try {
				launchProfile(Hector.mainConfig.getCurrentProfile());
			} catch (Throwable throwable) {
				// If error while loading profile, then show windows chooser, so that user may fix default profile path or delete it.
				WindowsManager.showWindow(ProfilesChooser.NAME, true);
				WindowsManager.displayErrorBox(getCurrentLocalizer(), throwable);
			}
		} else {
			WindowsManager.showWindow(profilesChooser.getInternalName(), true);
		}
	}

	/**
	 * In case of first launch, then config is empty, so we even have to create the default profile.
	 */
	private static void createDefaultProfile() {
		// An existing "default" profile is reused. Its directory is created only when it is first
		// added, and the mkdirs result is not checked.
		try {
			// Create default profile if not exists
			if (!Hector.mainConfig.profileExists(defaultProfileName)) {
				// Get default profile path for current platform
				String defaultProfilePath = PlatFormsManager.getCurrentPlatForm().defaultProfilePath();

				// Create it in profile list
				Hector.mainConfig.addProfile(defaultProfileName, defaultProfilePath);

				// Create according directory
				(new File(defaultProfilePath)).mkdirs();
			}

			// Set default profile as current
			Hector.mainConfig.setCurrentProfile(defaultProfileName);

			// Set profile chooser window to hide on startup
			Hector.mainConfig.setHideProfilesOnStartup(true);

			// Set this to config
			Hector.mainConfig.store();

			// Hide it if needed
			PlatFormsManager.getCurrentPlatForm().hideMainConfig(Hector.mainConfig);

		} catch (DuplicateProfileException dpe) {
			// These failures are only logged at debug level. The remaining steps in the try,
			// including store, are then skipped.
			logger.debug(dpe);
		} catch (UnknownProfileException upe) {
			logger.debug(upe);
		} catch (ConfigStoringException cse) {
			logger.debug(cse);
		}
	}

	/**
	 * Given profile name to react on.
	 * <br>
	 * Switch to working area and hide profile area.
	 * 
	 * @param profileID
	 *            the profile name (ID) to load configurations from.
	 * @throws UnreachableProfileException
	 *             if the profile does not point to a reachable directory
	 * @throws UnknownProfileException
	 *             if the given profile name is not known
	 */
	public static void launchProfile(String profileID) throws UnreachableProfileException, UnknownProfileException {
		// Show Hector Logo while loading everything
		WindowsManager.showWindow(SplashScreen.NAME, false);
		// The user directory is switched before HectorConfig is constructed, so the config is
		// created after the switch to this profile.
		try {
			// Get new user directory
			ResourcesManager.setUserDirectory(Hector.mainConfig.getProfilePath(profileID));

			// If no user config was defined, no language and no user name, copy and get default config

			HectorConfig hectorConfig = new HectorConfig();
			Localizer localizer;
			// Language "auto" marks a profile not yet set up. It gets the platform language and
			// localized placeholder names, and these are written back.
			if (hectorConfig.getUserInfo(HectorConfig.languageNodeName).equals(HectorConfig.autoMode)) {
				// Get default locale
				String defaultLanguage = PlatFormsManager.getCurrentPlatForm().getDefaultLanguage();

				// Init localizer to default locale
				localizer = new Localizer(defaultLanguage);

				// Set default language to config
				hectorConfig.setUserInfo(HectorConfig.languageNodeName, defaultLanguage);

				// Set name to default values, defined in localizer
				hectorConfig.setUserInfo(HectorConfig.firstNameNodeName, localizer.get("ui/labels/workspace/firstName"));
				hectorConfig.setUserInfo(HectorConfig.lastNameNodeName, localizer.get("ui/labels/workspace/lastName"));

				// Store this to disk
				try {
					// A storing failure is only logged; launching continues with the values held
					// in memory.
					hectorConfig.store();
				} catch (ConfigStoringException cse) {
					logger.warn("Error while storing default language: ", cse);
				}
			} else {
				localizer = new Localizer(hectorConfig.getUserInfo(HectorConfig.languageNodeName));
			}

			// Init WorkSpace
			WorkSpace workSpace = new WorkSpace(Hector.hectorDisplay, localizer, hectorConfig, Hector.modulesManager);
			// The workspace is registered before modules are loaded and before it is shown by
			// name.
			WindowsManager.registerWindow(workSpace);

			// Register modules according to new workspace loaded
			Hector.modulesManager.loadModulesList();

			// Show work space once it's loaded, and modules
			WindowsManager.showWindow(WorkSpace.NAME, true);

			// If one should check updates, then do it
			if (hectorConfig.getCheckUpdates()) {
				Hector.updatesManager.checkUpdates(true);
			}
		} catch (ResourcesManagerException rme) {
			// After these errors the profile window is shown, so that another profile can be
			// chosen. UnreachableProfileException and UnknownProfileException propagate to the
			// caller.
			WindowsManager.showWindow(ProfilesChooser.NAME, true);
			WindowsManager.displayErrorBox(getCurrentLocalizer(), rme);
			return;
		} catch (ConfigLoadingException cle) {
			WindowsManager.showWindow(ProfilesChooser.NAME, true);
			WindowsManager.displayErrorBox(getCurrentLocalizer(), cle);
			return;
		} catch (NoneInstalledModuleException nime) {
			// Alert user without aborting
			WindowsManager.displayErrorBox(getCurrentLocalizer(), nime);
		} finally {
			// Runs after the workspace is shown, after an error box, or before an unknown or
			// unreachable profile reaches the caller.
			WindowsManager.hideWindow(SplashScreen.NAME, false, false);
		}
		// Desactivate the profile window
		WindowsManager.hideWindow(ProfilesChooser.NAME, true, false);
	}

	/**
	 * Get the last language used in last profile. This is before any real more specific guess, so only last profile with the last used generic
	 * user is used. Its ones language which is returned.
	 * 
	 * @return the current language.
	 */
	private static String getCurrentLanguage() {
		// This value is set only once
		if (currentLanguage == null) {
			// Try to extract last language. If an error occurs, just try to use a default one.
			try {
				// User directory should be set globally 
				ResourcesManager.setUserDirectory(Hector.mainConfig.getProfilePath(Hector.mainConfig.getCurrentProfile()));

				// Try to load generic user config.
				HectorConfig tmpConfig = new HectorConfig();

				// Set language to last used language, hard-codded
				currentLanguage = tmpConfig.getUserInfo(HectorConfig.languageNodeName);
			} catch (Throwable throwable) {
				// In any case, on error, just use the platform's default language
				currentLanguage = PlatFormsManager.getCurrentPlatForm().getDefaultLanguage();
				// Any failure, including a missing profile, falls back to the platform language.
				logger.warn("Current language not found. Using default language '" + currentLanguage + "' instead.");
			}
		}
		// Computed once and cached. Later profile switches do not change this value. The first
		// call also sets the user directory as a side effect.
		return currentLanguage;
	}

	/**
	 * Get the localizer for the current language.
	 * 
	 * @return current localizer.
	 * @see #getCurrentLanguage()
	 */
	public static Localizer getCurrentLocalizer() {
		String language = getCurrentLanguage();
		try {
			return new Localizer(language);
		} catch (ConfigLoadingException cle) {
			Utils.logError(logger, "No localizer for language '" + language + "' could be created.", cle);
			// Returns null when no Localizer can be built for the cached language. Callers pass
			// this value on unchecked.
			return null;
		}
	}

	/**
	 * Tell if work space was created and shown, meaning that some profile is used.
	 * 
	 * @return true if work space exists.
	 */
	public static boolean profileLaunched() {
		// True once a WorkSpace has been registered, which happens in launchProfile.
		return WindowsManager.hasWindow(WorkSpace.NAME);
	}
}
