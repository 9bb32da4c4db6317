package ch.fst.hector.module;

import ch.fst.hector.Hector;
import ch.fst.hector.Utils;
import ch.fst.hector.module.exceptions.DamagedModuleException;
import ch.fst.hector.module.exceptions.NoneInstalledModuleException;
import ch.fst.hector.module.exceptions.NotLoadedModuleException;
import ch.fst.hector.module.exceptions.UnknownModuleException;
import ch.fst.hector.module.exceptions.UnreachableModuleException;
import ch.fst.hector.resource.ResourcesManager;
import ch.fst.hector.ui.window.WindowsManager;
import ch.fst.hector.ui.workspace.WorkSpaceModule;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.jar.JarFile;

import org.apache.log4j.Logger;
import org.eclipse.swt.graphics.Point;

/**
 * Keeps every known module under its file name without extension. Unloaded modules map to the
 * shared placeholder instead of null.
 */
public class ModulesManager {

	/**
	 * Debugging ...
	 */
	private static Logger logger = Logger.getLogger(ModulesManager.class);

	/**
	 * Modules management.
	 */
	public static final String MODULES_DIRECTORY_NAME = "modules";

	/**
	 * Splits resource paths of the form "module:item".
	 */
	public static final String MODULES_NAME_SEPARATOR = ":";

	public static final String MODULES_EXTENSION = ".jar";

	/**
	 * When an external class is needed (that is in another module than its current executing one), we need to use a different class loader. Our 'ModuleClassLoader' defines this class loader.
	 */
	public ModuleClassLoader modulesClassLoader = new ModuleClassLoader();

	/**
	 * The list of all the modules, unloaded ones being mapped to the placeholder. 
	 */
	private Hashtable<String, Module> modulesList = new Hashtable<String, Module>();
		
	/**
	 * The directory where the modules are stored
	 */
	private File modulesDirectory;

	/**
	 * The place holder representing not loaded modules:
	 */
	private ModulePlaceHolder modulePlaceHolder = new ModulePlaceHolder();

	/**
	 * The work space module.
	 */
	protected WorkSpaceModule workSpaceModule;

	/**
	 * Builds the modules manager and initializes it.
	 */
	public ModulesManager() {

		modulesDirectory = new File(ResourcesManager.getSpacePath(ResourcesManager.APPLICATION_SPACE) + "/" + MODULES_DIRECTORY_NAME);
	}

	/**
	 * Loads the list of the modules existing in the modules space.
	 * @throws NoneInstalledModuleException is thrown when there are no modules available.
	 */
	public void loadModulesList() throws NoneInstalledModuleException {

		// Every loaded instance is dropped and each module reverts to the placeholder. The
		// workspace module goes in first, so a JAR whose name equals its internal name replaces it
		// with the placeholder.
		modulesList.clear();

		// Adding the workspace module:
		if (workSpaceModule != null)
			modulesList.put(workSpaceModule.getInternalName(), workSpaceModule);

		// A missing directory throws, while an existing empty one leaves only the workspace
		// module.
		if (!modulesDirectory.exists())
			throw new NoneInstalledModuleException();
		else {

			// Get all the files with the module extension:
			File[] modulesFilesList = modulesDirectory.listFiles(new FileFilter() {
				public boolean accept(File fileToCheck) {

					// The match is case-sensitive, so "foo.JAR" is ignored.
					return fileToCheck.getName().endsWith(MODULES_EXTENSION);
				}
			});

			File currentModuleFile;
			// Loop on the list of modules files:
			for (int i = 0; i < modulesFilesList.length; i++) {
				// Get the current module file:
				currentModuleFile = modulesFilesList[i];
				// A file that cannot be opened or lacks ModuleClassName is reported in an error
				// box and left out of the list. The other files are still processed.
				try {
					logger.info("Loading module '" + currentModuleFile.getName() + "'...");
					// Check if the class name of the module is available:
					JarFile moduleJar = new JarFile(currentModuleFile);
					getClassName(moduleJar);
					moduleJar.close();
										
					// Put the flagged unloaded module in the list, keyed by the file name without its extension:
					modulesList.put(currentModuleFile.getName().substring(0, currentModuleFile.getName().length() - MODULES_EXTENSION.length()), modulePlaceHolder);

				} catch (IOException ioe) {
					// An unreachable module has been detected: We display the message in a error box:
					WindowsManager.displayErrorBox(null, new UnreachableModuleException(currentModuleFile.getName(), ioe));
				} catch (DamagedModuleException dme) {
					// A damaged module has been detected: We display the message in a error box:
					WindowsManager.displayErrorBox(null, dme);
				}
			}
		}
	}

	/**
	 * This private method is called in order to register all the classes existing in the given module so they can be reachable by the loader.
	 * @param moduleFileName the name of the module we want to register its classes.
	 * @throws DamagedModuleException is thrown when the given module is a damaged module.
	 * @throws UnreachableModuleException is thrown when the given module can not be accessed (does not exists or is broken).
	 */
	private void registerClasses(String moduleFileName) throws DamagedModuleException, UnreachableModuleException {

		JarFile moduleJar = getModuleJarFile(moduleFileName);
		// Checked before registration, so a JAR with a wrong ModuleName adds nothing to the
		// loader.
		checkModuleName(moduleJar, moduleFileName);

		// We register all the classes of the given module into the class loader.
		modulesClassLoader.registerModuleClasses(moduleJar);
	}

	/**
	 * This private method gets the class name of a specific module.
	 * @param moduleFileName the complete file name of the module we want to retrieve the class name.
	 * @return the class name of the given module.
	 * @throws DamagedModuleException is thrown when the given module is damaged.
	 * @throws UnreachableModuleException is thrown when the given module does not exists.
	 */
	private String getClassName(String moduleFileName) throws UnreachableModuleException, DamagedModuleException {

		// Gets the jar file containing the module:
		JarFile moduleJar = getModuleJarFile(moduleFileName);
		return getClassName(moduleJar);
	}

	/**
	 * This private method gets the class name of a specific module.
	 * @param moduleJar the set of classes, resources, etc. of the module:
	 * @return the class name of the given module.
	 * @throws DamagedModuleException is thrown when the given module is damaged.
	 */
	private String getClassName(JarFile moduleJar) throws DamagedModuleException {

		String className;
		try {
			// Get the name of the Module class:
			className = moduleJar.getManifest().getMainAttributes().getValue("ModuleClassName");

			if (logger.isDebugEnabled())
				logger.debug("Class name of module: " + moduleJar.getName() + " = " + className);

			// An empty value counts as missing.
			if (className == null || className.length() == 0)
				throw new DamagedModuleException(moduleJar.getName());

			return className;

		} catch (IOException ioe) {
			throw new DamagedModuleException(moduleJar.getName(), ioe);
		}
	}

	/**
	 * Checks that a module has the correct name, comparing its location and the internal 'ModuleName' value.
	 * @param moduleJar the JAR file of the module to check.
	 * @param moduleFileName the module file name the 'ModuleName' value must match.
	 * @throws DamagedModuleException is thrown when the given module is damaged.
	 */
	private void checkModuleName(JarFile moduleJar, String moduleFileName) throws DamagedModuleException {

		String moduleName;

		try {
			// Get the name of the module:
			moduleName = moduleJar.getManifest().getMainAttributes().getValue("ModuleName");

			if (logger.isDebugEnabled())
				logger.debug("Module name of module: " + moduleFileName + " =? " + moduleName);

			// Throw a DamagedModuleException if the module does not have the correct name:
			if (moduleName == null || !moduleName.equals(moduleFileName))
				throw new DamagedModuleException("Name error: " + moduleJar.getName());
		} catch (IOException ioe) {
			throw new DamagedModuleException(moduleJar.getName(), ioe);
		}
	}

	/**
	 * Returns the 'jar' file instance of the given module name.
	 * @param moduleFileName the name of the module we want to retrieve its jar file.
	 * @return the Jar file of the given module.
	 * @throws UnreachableModuleException is thrown when the jar file of the given module can not be instantiate.
	 */
	private JarFile getModuleJarFile(String moduleFileName) throws UnreachableModuleException {

		try {
			// "foo" opens "<modules directory>/foo.jar".
			return new JarFile(modulesDirectory.getPath() + "/" + moduleFileName + MODULES_EXTENSION);
		} catch (IOException ioe) {
			throw new UnreachableModuleException(moduleFileName, ioe);
		}
	}

	/**
	 * Sets the work space module. The workspace is considered as an ordinary module, so every module can access its services through a single interface.
	 * @param workSpaceModule the work space module to associate to the modules.
	 */
	public void setWorkSpaceModule(WorkSpaceModule workSpaceModule) {

		this.workSpaceModule = workSpaceModule;
	}

	/**
	 * Returns the work space module.
	 * @return the work space module.
	 */
	public WorkSpaceModule getWorkSpaceModule() {

		return workSpaceModule;
	}

	/**
	 * Loads a specific module. If the module to load has been already loaded, we do nothing.
	 * @param moduleFileName the complete file name of the module we want to load.
	 * @param language the language used by the application.
	 * @throws UnknownModuleException is thrown when the given module does not exists (or that there is no registered 'placeholder' module for it).
	 * @throws DamagedModuleException is thrown when the given module is damaged.
	 * @throws UnreachableModuleException is thrown when the given module can not be accessed.
	 */
	public void loadModule(String moduleFileName, String language) throws UnknownModuleException, DamagedModuleException, UnreachableModuleException {

		// Check if the module exists:
		if (modulesList.containsKey(moduleFileName)) {
			// The workspace module is never the placeholder, so it always counts as loaded and is
			// never loaded here.
			if (!isLoaded(moduleFileName)) {

				// Read first, so a JAR without ModuleClassName fails before anything is
				// registered.
				String moduleClassName = getClassName(moduleFileName);

				if (logger.isDebugEnabled())
					logger.debug("Loading module: " + moduleFileName + "(" + moduleClassName + ")");

				// Registers the classes contained in the module we want to load:
				registerClasses(moduleFileName);

				// We try to load it:
				try {
					Class moduleClass = modulesClassLoader.loadClass(moduleClassName);
					// Get the constructor accepting two string parameters (module file name, language) and store the instance in the list:
					Class[] signature = { String.class, String.class };
					// getConstructor finds only a public (String, String) constructor, which
					// receives the file name and the language.
					modulesList.put(moduleFileName, (Module) moduleClass.getConstructor(signature).newInstance(moduleFileName, language));
				} catch (Throwable throwable) {
					// Any Throwable, such as a missing constructor, a failing constructor or a
					// LinkageError, becomes DamagedModuleException, and the entry keeps the
					// placeholder.
					throw new DamagedModuleException(moduleFileName, throwable);
				}
			}
		} else
			throw new UnknownModuleException(moduleFileName);
	}

	/**
	 * Unloads a specific module.
	 * @param moduleFileName the complete file name of the Module we want to unload.
	 * @throws UnknownModuleException is thrown when the given module does not exists.
	 */
	public void unloadModule(String moduleFileName) throws UnknownModuleException {

		// Check if the module exists:
		if (modulesList.containsKey(moduleFileName)) {
			// Only the reference is swapped. The module's classes stay registered and cached in
			// the shared loader, and no teardown is called here.
			if (modulesList.get(moduleFileName) != modulePlaceHolder)
				// Replace the reference of the instance of the module:
				modulesList.put(moduleFileName, modulePlaceHolder);
		} else
			throw new UnknownModuleException(moduleFileName);
	}

	/**
	 * Gets a specific module from its name.
	 * @param moduleFileName the file name of the Module we want to get.
	 * @throws UnknownModuleException is thrown when the given module does not exists.
	 * @throws NotLoadedModuleException is thrown when the given module is not loaded.
	 */
	public Module getModule(String moduleFileName) throws UnknownModuleException, NotLoadedModuleException {

		// Check if the module exists:
		if (modulesList.containsKey(moduleFileName)) {
			if (modulesList.get(moduleFileName) == modulePlaceHolder)
				throw new NotLoadedModuleException(moduleFileName);
			else
				return modulesList.get(moduleFileName);
		} else
			throw new UnknownModuleException(moduleFileName);
	}

	/**
	 * Gets the location of a specific module. The location refers to a point in the top-left conner of the graphical module location.
	 * @param moduleFileName the file name of the Module.
	 * @return the location of the given module.
	 * @throws UnknownModuleException is thrown when the given module does not exists.
	 * @throws NotLoadedModuleException is thrown when the given module is not already loaded.
	 */
	public Point getModuleLocation(String moduleFileName) throws UnknownModuleException, NotLoadedModuleException {

		// Get the module from its name:
		Module theModule = getModule(moduleFileName);

		// Non-graphical modules give null.
		if (theModule.isGraphical())
			return ((GraphicalModule) theModule).getLocation();
		else
			return null;
	}

	/**
	 * Gets the size of a specific module.
	 * @param moduleFileName the complete file name of the Module.
	 * @return the size of the given module.
	 * @throws UnknownModuleException is thrown when the given module does not exists.
	 * @throws NotLoadedModuleException is thrown when the given module is not already loaded.
	 */
	public Point getModuleSize(String moduleFileName) throws UnknownModuleException, NotLoadedModuleException {

		// Get the module from its name:
		Module theModule = getModule(moduleFileName);

		if (theModule.isGraphical())
			return ((GraphicalModule) theModule).getSize();
		else
			return null;
	}

	/**
	 * Returns a linked list of modules matching given criterias. Note that the active ones are placed in the first positions. Setting a parameter to Utils.N_A means ignoring it, otherwise, Utils.YES means true and Utils.NO means
	 * false.
	 * @param loaded Utils.YES for the loaded modules.
	 * @param graphical Utils.YES for the graphical modules.
	 * @param active Utils.YES for the active modules (visible and registered to events).
	 * @return a linked list of modules matching the conditions.
	 */
	public LinkedList<Module> getModules(int loaded, int graphical, int active) {

		Iterator<Module> modulesIterator = modulesList.values().iterator();
		LinkedList<Module> foundModules = new LinkedList<Module>();

		Module currentModule;

		while (modulesIterator.hasNext()) {

			currentModule = modulesIterator.next();

			// Loaded means any instance other than the placeholder, the workspace module included.
			if (Utils.evaluated(loaded, currentModule != modulePlaceHolder) && Utils.evaluated(graphical, currentModule.isGraphical()) && Utils.evaluated(active, currentModule.isActive())) {

				// An active match goes after the active ones activated before it, so the active
				// ones come first, in activation order, and active times met as 5, 3, 4 end up as
				// 3, 4, 5. An inactive match is appended.
				int position = foundModules.size();
				if (currentModule.isActive()) {
					position = 0;
					while (position < foundModules.size() && foundModules.get(position).isActive() && foundModules.get(position).getActivationTime() <= currentModule.getActivationTime())
						position++;
				}
				foundModules.add(position, currentModule);
			}
		}

		return foundModules;
	}

	/**
	 * Returns the list of active {@link GraphicalModule} having 'Scannable' capabilities.
	 * @return the list of active 'Scannable' {@link GraphicalModule}s.
	 */
	public LinkedList<ScannableGraphicalModule<?>> getActiveScannableModules() {

		LinkedList<ScannableGraphicalModule<?>> activeScannableModules = new LinkedList<ScannableGraphicalModule<?>>();

		// Loaded, graphical and active.
		Iterator<Module> activeGraphicalModulesIterator = getModules(Utils.YES, Utils.YES, Utils.YES).listIterator();

		// Iterate on the list of all the active graphical modules:
		while (activeGraphicalModulesIterator.hasNext()) {
			try {
				// The cast throws ClassCastException for a module that is not scannable, and that
				// module is skipped.
				activeScannableModules.add((ScannableGraphicalModule) activeGraphicalModulesIterator.next());
			} catch (ClassCastException cce) {
				logger.info("Module not scannable: " + cce.getMessage());
			}
		}

		return activeScannableModules;
	}

	/**
	 * Gets the version of a specific module.
	 * @param moduleFileName the complete file name of the module we want to know the version of.
	 * @return the version of the given module.
	 * @throws DamagedModuleException is thrown when the manifest of the given module can not be read.
	 * @throws UnreachableModuleException is thrown when the given module does not exists.
	 */
	public String getModuleVersion(String moduleFileName) throws DamagedModuleException, UnreachableModuleException {

		try {
			// Requires the workspace module to be set; its version is the application's.
			if (moduleFileName.equals(workSpaceModule.getInternalName()))
				return Hector.getVersion();
			else {
				JarFile moduleJar = getModuleJarFile(moduleFileName);
				String version = moduleJar.getManifest().getMainAttributes().getValue("Version");
				moduleJar.close();
				return version;
			}

		} catch (IOException ioe) {
			throw new DamagedModuleException(moduleFileName, ioe);
		}
	}

	/**
	 * Returns the list of actually loaded modules.
	 * @return a linked list with the loaded modules.
	 */
	public LinkedList<Module> getLoadedModules() {

		return getModules(Utils.YES, Utils.N_A, Utils.N_A);
	}

	/**
	 * Returns the list of actually active modules. Active means visible (graphical) or active (EventDispatcher) components.
	 * @return a linked list with the active modules.
	 */
	public LinkedList<Module> getActiveModules() {

		return getModules(Utils.YES, Utils.N_A, Utils.YES);
	}

	/**
	 * Returns the list of actually active modules that are not graphical. Active means visible or active (EventDispatcher) components.
	 * @return a linked list with the active modules that are not graphical.
	 */
	public LinkedList<Module> getActiveNonGraphicalModules() {

		return getModules(Utils.YES, Utils.NO, Utils.YES);
	}

	/**
	 * Returns the list of actually active modules that are graphical. Active means visible or active (EventDispatcher) components.
	 * @return a linked list with the active modules that are graphical.
	 */
	public LinkedList<Module> getActiveGraphicalModules() {

		return getModules(Utils.YES, Utils.YES, Utils.YES);
	}

	/**
	 * Gets the number of available modules (loaded or not).
	 * @return the number of available modules.
	 */
	public int getModulesCount() {

		return modulesList.size();
	}

	/**
	 * Returns the list of available modules.
	 * @return an enumeration with the available modules.
	 */
	public Enumeration<String> getAvailableModules() {

		// Includes the workspace module and unloaded modules.
		return modulesList.keys();
	}


	/**
	 * Loads all the modules that are not already loaded.
	 */
	public void loadUnloadedModules(String language) {

		// Each failure is shown and the remaining modules are still tried. Replacing values for
		// existing keys does not disturb the enumeration.
		Enumeration<String> modules = modulesList.keys();

		while (modules.hasMoreElements()) {
			try {
				String moduleName = modules.nextElement();
				if (!isLoaded(moduleName))
					loadModule(moduleName, language);

			} catch (Throwable throwable) {
				WindowsManager.displayErrorBox(null, throwable);
			}
		}
	}

	/**
	 * Tells whether a module is loaded or not.
	 * @param moduleFileName the complete file name of the module we want to know if its loaded.
	 * @return 'true' if the given module is loaded.
	 */
	public boolean isLoaded(String moduleFileName) {

		// A name missing from the list gives null, which is not the placeholder, so unknown names
		// report true. A null name throws NullPointerException from Hashtable.
		if (modulesList.get(moduleFileName) != modulePlaceHolder)
			return true;
		else
			return false;
	}

	/**
	 * Gets the relative path of the folder containing the resources of a given module.
	 * @param resourcePath the complete path of the (separated by ':') resource.
	 * @return the relative path of its module.
	 */
	public static String getModuleRelativePath(String resourcePath) {

		// E.g. "foo:img/a.png" gives "modules/foo".
		return MODULES_DIRECTORY_NAME + "/" + getModuleFileName(resourcePath);
	}

	/**
	 * Gets the second and last part of the path of a resource.
	 * @param resourcePath the complete path of the (separated by ':') resource.
	 * @return the path of the resource inside its module.
	 */
	public static String getModuleItemPath(String resourcePath) {

		// Text after the first ':', e.g. "foo:img/a.png" gives "img/a.png". With no ':' the whole
		// string is returned.
		return resourcePath.substring(resourcePath.indexOf(MODULES_NAME_SEPARATOR) + 1, resourcePath.length());
	}

	/**
	 * Gets the name of the module to which a resource is associated.
	 * @param resourcePath the complete path of the (separated by ':') resource.
	 * @return the name of its module.
	 */
	public static String getModuleFileName(String resourcePath) {

		// Text before the first ':', e.g. "foo:img/a.png" gives "foo". A path without ':' throws
		// StringIndexOutOfBoundsException.
		return resourcePath.substring(0, resourcePath.indexOf(MODULES_NAME_SEPARATOR));
	}
}
