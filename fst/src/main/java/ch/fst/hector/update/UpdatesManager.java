package ch.fst.hector.update;

import ch.fst.hector.Hector;
import ch.fst.hector.Utils;
import ch.fst.hector.config.exceptions.ConfigLoadingException;
import ch.fst.hector.module.exceptions.UnknownModuleException;
import ch.fst.hector.ui.window.ProgressWindow;
import ch.fst.hector.ui.window.WindowsManager;
import ch.fst.hector.update.exceptions.DownloadFailedUpdaterException;
import ch.fst.hector.update.exceptions.UpdaterException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * Manages updates
 * 
 */
public class UpdatesManager {

	/**
	 * Updates manager logger.
	 */
	private static Logger logger = Logger.getLogger(UpdatesManager.class);

	/**
	 * URL containing update files, which the system property hector.update.url can set.
	 */
	private static String UPDATE_URL = System.getProperty("hector.update.url", "http://downloads.example/soft/Hector/update");

	/**
	 * Updater file name.
	 */
	private static String UPDATE_FILE = "updater.xml";

	/**
	 * Name of the directory which contains new files downloaded during updates.
	 */
	private static String UPDATE_DIRECTORY = ".update";

	/**
	 * Name of the directory which contains files to delete during updates.
	 */
	private static String TRASH_DIRECTORY = "to_delete";

	/**
	 * List of available update components.
	 */
	private HashMap<String, UpdaterComponent> updaterComponents;

	/**
	 * Number of modules currently updatable.
	 */
	private int modulesUpdatableCount;

	/**
	 * Checks if a directory exists and creates it if needed.
	 * 
	 * @param path
	 *            path to check
	 * @return an existing path
	 */
	private static String existingDirectory(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdir();
		}
		return path + "/";
	}

	/**
	 * Returns the existing update directory.
	 * 
	 * @return path to the update directory
	 */
	public static String getUpdateDirectory() {
		return existingDirectory(UPDATE_DIRECTORY);
	}

	/**
	 * Cleans up the update directory.
	 */
	public static void cleanUpdateDirectory() {
		File updateDirectory = new File(UPDATE_DIRECTORY);
		if (updateDirectory.exists()) {
			if (!Utils.deleteFile(updateDirectory)) {
				logger
						.error("An error occured while deleting update directory.");
			}
		}
	}

	/**
	 * Returns the existing trash directory.
	 * 
	 * @return path to the trash directory
	 */
	public static String getTrashDirectory() {
		return existingDirectory(getUpdateDirectory()
				+ TRASH_DIRECTORY);
	}

	/**
	 * Checks if a file is located inside a directory.
	 * 
	 * @param file
	 *            file to check
	 * @param directory
	 *            containing directory
	 * @return true if the file is inside the directory, false otherwise
	 * @throws IOException
	 */
	private static boolean isInsideDirectory(File file, File directory)
			throws IOException {
		String base = directory.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * Downloads a file from update remote server.
	 * 
	 * @param file
	 *            file to download
	 * @return MD5 checksum of the file
	 * @throws DownloadFailedUpdaterException
	 */
	public static String downloadFile(String file)
			throws DownloadFailedUpdaterException {
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			String updateDirectory = getUpdateDirectory();
			File target = new File(updateDirectory + file);
			if (!isInsideDirectory(target, new File(
					updateDirectory))) {
				throw new DownloadFailedUpdaterException(
						"Invalid update file name: " + file);
			}
			URL updaterURL = new URL(UPDATE_URL + "/"
					+ file.replaceAll(" ", "%20"));
			MessageDigest md = MessageDigest.getInstance("MD5");
			is = updaterURL.openStream();
			is = new DigestInputStream(is, md);
			ReadableByteChannel rbc = Channels.newChannel(is);
			fos = new FileOutputStream(target);
			fos.getChannel().transferFrom(rbc, 0, Long.MAX_VALUE);
			return Utils.md5Checksum(md.digest());
		} catch (MalformedURLException mue) {
			throw new DownloadFailedUpdaterException(mue);
		} catch (IOException ioe) {
			throw new DownloadFailedUpdaterException(ioe);
		} catch (NoSuchAlgorithmException nsae) {
			throw new DownloadFailedUpdaterException(nsae);
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException ioe) {
				Utils.logError(logger, ioe);
			}
		}
	}

	/**
	 * Loads the updater file.
	 * 
	 * @return the updater configuration
	 * @throws DownloadFailedUpdaterException
	 * @throws ConfigLoadingException
	 */
	private UpdaterConfig loadUpdaterConfig()
			throws DownloadFailedUpdaterException, ConfigLoadingException {
		downloadFile(UPDATE_FILE);
		return new UpdaterConfig();
	}

	/**
	 * Lists modules checking their updatability.
	 */
	private void checkModules() {
		Enumeration<String> modulesNames = Hector.modulesManager
				.getAvailableModules();
		this.modulesUpdatableCount = 0;

		while (modulesNames.hasMoreElements()) {
			String moduleName = modulesNames.nextElement();
			if (this.updaterComponents.containsKey(moduleName)) {
				if (this.updaterComponents.get(moduleName).checkUpdate()) {
					this.modulesUpdatableCount++;
				}
			} else {
				logger.info("Module " + moduleName
						+ " is not available on updates server.");
			}
		}
	}

	/**
	 * Initializes update components.
	 * 
	 * @throws DownloadFailedUpdaterException
	 */
	private void loadComponents() throws DownloadFailedUpdaterException {
		try {
			UpdaterConfig config = this.loadUpdaterConfig();
			
			this.updaterComponents = config.getModulesComponents();
			this.updaterComponents.put(Hector.NAME, config.getHectorComponent());
			this.updaterComponents.put(HelpComponent.NAME, config.getHelpComponent());
		} catch (ConfigLoadingException cle) {
			throw new DownloadFailedUpdaterException(cle);
		}
	}

	/**
	 * Checks for updates.
	 * 
	 * @param silent
	 *            silent mode
	 */
	public void checkUpdates(boolean silent) {
		try {
			this.loadComponents();
			this.getHectorComponent().checkUpdate();
			this.getHelpComponent().checkUpdate();
			this.checkModules();
			if (this.getHectorComponent().needsUpdating()
					|| this.getHelpComponent().needsUpdating()
					|| this.modulesUpdatableCount() > 0) {
				WindowsManager.showWindow("updater", false);
			} else if (!silent) {
				WindowsManager.displayInformationBox(null, "no_update", null);
			}
		} catch (DownloadFailedUpdaterException dfue) {
			if (!silent) {
				WindowsManager.displayErrorBox(null, dfue);
			} else {
				Utils.logError(logger, dfue);
			}
		}
	}

	/**
	 * Performs an update step on each component
	 * 
	 * @param downloadStep
	 *            true for the download step, false for the installation step
	 * @param progressWindow
	 *            the progress window
	 * @throws UpdaterException
	 */
	private void componentsUpdateStep(boolean downloadStep, ProgressWindow progressWindow)
			throws UpdaterException {
		Iterator<UpdaterComponent> componentsIterator = this.updaterComponents
				.values().iterator();
		while (componentsIterator.hasNext()) {
			progressWindow.incrementStatus();
			UpdaterComponent component = componentsIterator.next();
			if (component.needsUpdating()) {
				progressWindow.setProgressText("updater/"
						+ (downloadStep ? "download" : "install")
						+ "ingComponent", "\"" + component.getName() + "\" v"
						+ component.getVersion());
				if (downloadStep) {
					component.downloadAndCheck();
				} else {
					component.install();
				}
			} else {
				progressWindow.setProgressText("updater/updating");
			}
		}
	}

	/**
	 * Updates hector, help and modules.
	 * 
	 * @throws UpdaterException
	 */
	public void update() throws UpdaterException {
		ProgressWindow progressWindow = WindowsManager.displayProgressWindow(null,
				"updater/updating");
		progressWindow.setMaximum(this.updaterComponents.size() * 2);
		try {
			this.componentsUpdateStep(true, progressWindow);
			this.componentsUpdateStep(false, progressWindow);
		} finally {
			progressWindow.hide();
		}
	}

	/**
	 * Gets the Hector update component.
	 * 
	 * @return hector update component
	 */
	public UpdaterComponent getHectorComponent() {
		if (this.updaterComponents != null) {
			return this.updaterComponents.get(Hector.NAME);
		}
		return null;
	}

	/**
	 * Checks if hector needs an update.
	 * 
	 * @return true if hector needs an update, false otherwise
	 */
	public boolean hectorNeedsUpdating() {
		return this.getHectorComponent().needsUpdating();
	}

	/**
	 * Gets the Help update component.
	 * 
	 * @return help update component
	 */
	public UpdaterComponent getHelpComponent() {
		if (this.updaterComponents != null) {
			return this.updaterComponents.get(HelpComponent.NAME);
		}
		return null;
	}

	/**
	 * Gets a module update component.
	 * 
	 * @param name
	 *            module name
	 * @return a module component
	 * @throws UnknownModuleException
	 */
	public UpdaterComponent getModuleComponent(String name)
			throws UnknownModuleException {
		UpdaterComponent moduleComponent = this.updaterComponents != null ? this.updaterComponents
				.get(name)
				: null;
		if (moduleComponent == null) {
			throw new UnknownModuleException(name);
		}
		return moduleComponent;
	}

	/**
	 * Checks if a module needs an update.
	 * 
	 * @param name
	 *            module name
	 * @return true if the module needs an update, false otherwise
	 */
	public boolean moduleNeedsUpdating(String name) {
		try {
			return this.getModuleComponent(name).needsUpdating();
		} catch (UnknownModuleException ume) {
			if (logger.isDebugEnabled()) {
				logger.debug(ume);
			}
			return false;
		}
	}

	public int modulesUpdatableCount() {
		return this.modulesUpdatableCount;
	}

	/**
	 * Provides the XML dump of updater data.
	 * 
	 * @return the XML dump
	 */
	public String xmlDump() {
		try {
			this.loadComponents();
			String xml = "<updater>\n";
			xml += this.getHectorComponent().xmlDump();
			xml += this.getHelpComponent().xmlDump();
			xml += "<modules>\n";
			Iterator<UpdaterComponent> componentsIterator = this.updaterComponents
					.values().iterator();
			while (componentsIterator.hasNext()) {
				UpdaterComponent component = componentsIterator.next();
				if (component instanceof ModuleComponent) {
					xml += component.xmlDump();
				}
			}
			xml += "</modules>\n";
			xml += "</updater>\n";
			return xml;
		} catch (DownloadFailedUpdaterException dfue) {
			Utils.logError(logger, dfue);
			return "<error description=\"Couldn't load the updater file.\"/>";
		}
	}
}
