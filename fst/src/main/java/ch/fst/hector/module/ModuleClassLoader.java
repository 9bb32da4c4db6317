package ch.fst.hector.module;

import ch.fst.hector.Utils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

import org.apache.log4j.Logger;

/**
 * Defines module classes from registered JAR entries and external folders, keeping one Class per
 * name.
 */
public class ModuleClassLoader extends ClassLoader {

	/**
	 * Debugging ...
	 */
	private static Logger logger = Logger.getLogger(ModuleClassLoader.class);

	/**
	 * Folders of classes used by the modules (but that are not inside any JAR).
	 */
	private LinkedList<String> externalClassPaths = new LinkedList<String>();

	/**
	 * The list of classes that have already been loaded.
	 */
	private Hashtable<String, Class> loadedClasses = new Hashtable<String, Class>();

	/**
	 * The hash table of the pairs (class file path, JAR file) associated to the modules.
	 */
	private Hashtable<String, JarFile> modulesClassesLocations = new Hashtable<String, JarFile>();

	/**
	 * The hash table of the pairs (resource file path, JAR file) associated to the modules.
	 */
	private Hashtable<String, JarFile> modulesResourcesLocations = new Hashtable<String, JarFile>();

	public ModuleClassLoader() {
		super(ModuleClassLoader.class.getClassLoader());
	}

	@Override
	public Class<?> loadClass(String className) throws ClassNotFoundException {
		// Skips the inherited parent-first lookup and findLoadedClass check. findClass does its
		// own delegation, and loadedClasses prevents a second defineClass for one name, which the
		// JVM rejects.
		return findClass(className);
	}

	@Override
	protected Class<?> findClass(String className) throws ClassNotFoundException {

		if (logger.isDebugEnabled())
			logger.debug("Finding class: " + className);

		// This class's own loader is always asked first, so it wins over module JARs. Any
		// exception falls through to the module search.
		try {

			// Try to load the class from the current class loader by name:
			return getClass().getClassLoader().loadClass(className);			
		
		} catch (Exception e) {

			if (logger.isDebugEnabled())
				logger.debug("Class '" + className + "' not found in current classloader (" + getClass().getClassLoader() + ")." + " Searching in modules classes...");

			if (loadedClasses.containsKey(className))

				// The class has been already loaded. We return it:
				return loadedClasses.get(className);

			else {

				// If the class has not been already loaded, we get the path of it:
				String classFilePath = getClassFilePath(className);
				
				// Now we get the class's bytes:
				byte[] classData = null;
				// Module JARs are searched by entry path before the external folders.
				try {
					// Try to find it inside the JARs files of the modules:
					if (modulesClassesLocations.containsKey(classFilePath))
						classData = classDataFromJar(modulesClassesLocations.get(classFilePath), classFilePath);
					else
						// The class is not in the JARs in the modules directory. Let's look in the external paths:
						classData = classDataFromClassPaths(className);

				} catch (IOException ioe) {

					// If something went wrong while getting their bytes, we stop the process:
					throw new ClassNotFoundException("IO error while loading class: " + className, ioe);
				}

				// Cached at once so the same name is never defined twice. A null protection domain
				// means the default one.
				Class result = defineClass(className, classData, 0, classData.length, null);
				loadedClasses.put(className, result);
				return result;
			}
		}
	}

	/**
	 * Gets an input stream on the given file.
	 * @param jarFile the JAR from which to read the file.
	 * @param path the file path we want to read, inside the given JAR.
	 * @return an input stream on the given file.
	 * @throws IOException if the file can not be read.
	 */
	private InputStream getInputStream(JarFile jarFile, String path) throws IOException {

		return jarFile.getInputStream(jarFile.getEntry(path));
	}

	/**
	 * Gets the bytes of the given path in the given JAR file.
	 * @param jarFile the JAR file from which to get the file.
	 * @param classPath the path of the class we want the bytes of, inside the given JAR.
	 * @return the class's bytes.
	 * @throws IOException if the JAR file or the class can not be opened or read.
	 * @throws ClassNotFoundException if the class is not in the given JAR.
	 */
	private byte[] classDataFromJar(JarFile jarFile, String classPath) throws IOException, ClassNotFoundException {

		ZipEntry ze = jarFile.getEntry(classPath);
		if (ze != null)
			return bytesFromInputStream(jarFile.getInputStream(ze), (int) ze.getSize());

		else
			throw new ClassNotFoundException(classPath);
	}

	/**
	 * Finds the class of the given name, in one of the external class paths.
	 * @param classPath the name of the class we want the bytes of.
	 * @return the class's bytes.
	 * @throws ClassNotFoundException if the given class can not be found in any of the external class paths.
	 * @throws IOException if some error occurs while reading the class.
	 */
	private byte[] classDataFromClassPaths(String classPath) throws ClassNotFoundException, IOException {

		File classFile;
		// Folders are tried in registration order, and the first one holding the file wins.
		Iterator<String> pathsIterator = externalClassPaths.iterator();

		// Iterate on the external class paths ...
		while (pathsIterator.hasNext()) {
			// Find the complete path of the given class:
			classFile = new File(pathsIterator.next() + "/" + getClassFilePath(classPath));

			// If the class is not in this path, we go on with the next path:
			if (classFile.exists()) {
				try {
					return bytesFromInputStream(new FileInputStream(classFile), (int) classFile.length());
				} catch (FileNotFoundException fnfe) {
					throw new ClassNotFoundException(classPath, fnfe);
				}
			}
		}

		throw new ClassNotFoundException(classPath);
	}

	/**
	 * "a.b.C" gives "a/b/C.class", and a nested "a.b.C$D" gives "a/b/C$D.class".
	 */
	private String getClassFilePath(String className) {

		return className.replace(".", "/") + ".class";
	}

	/**
	 * Returns the array of bytes corresponding to the data extracted from the given InputStream.
	 * @param is the InputStream of data (up to <code>count</code> bytes).
	 * @param count the number of bytes that will be read from the InputStream.
	 * @return a byte array containing the contents of the given InputStream.
	 * @throws IOException if the given input stream cannot be read.
	 */
	private byte[] bytesFromInputStream(InputStream is, int count) throws IOException {

		// readFully throws EOFException if the stream ends before count bytes.
		byte[] buff = new byte[count];
		DataInputStream dis = new DataInputStream(is);

		try {
			dis.readFully(buff);
		} finally {
			dis.close();
			is.close();
		}

		return buff;
	}

	/**
	 * ClassLoader.getResource asks the parent before calling this. Only module JAR resources are
	 * answered here, and anything else yields null.
	 */
	@Override
	protected URL findResource(String name) {

		if (logger.isDebugEnabled())
			logger.debug("Finding resource: " + name);

		// If the resource exists in a module, we return an URL to it:
		if (modulesResourcesLocations.containsKey(name)) {

			try {
				return new URL("jar:" + new File(modulesResourcesLocations.get(name).getName()).toURI() + "!/" + name);
			} catch (MalformedURLException mue) {
				Utils.logError(logger, mue);
			}
		}

		return null;
	}

	/**
	 * This never asks the parent loader. An unregistered name, or a stream that cannot be opened,
	 * yields null.
	 */
	@Override
	public InputStream getResourceAsStream(String name) {

		if (logger.isDebugEnabled())
			logger.debug("Getting resource: " + name + " as stream");

		if (modulesResourcesLocations.containsKey(name)) {

			try {
				return getInputStream(modulesResourcesLocations.get(name), name);
			} catch (IOException ioe) {
				Utils.logError(logger, ioe);
			}
		}

		return null;
	}

	/**
	 * Existence is not checked here. mapLibraryName adds the platform affixes, e.g. "foo" becomes
	 * "libfoo.so" on Linux and "foo.dll" on Windows.
	 */
	@Override
	protected String findLibrary(String libraryName) {

		String sep = System.getProperty("file.separator");
		String libraryPath = System.getProperty("user.dir") + sep + "extensions" + sep + "lib" + sep + System.mapLibraryName(libraryName);

		if (logger.isDebugEnabled())
			logger.debug("Finding library: " + libraryName + " found path: " + libraryPath);

		return libraryPath;
	}

	/**
	 * Register the classes of a given module for using them. Also registers the external class path declared in its manifest.
	 * @param moduleJar the JAR file pointing to the module we want to register its classes.
	 */
	public void registerModuleClasses(JarFile moduleJar) {

		if (logger.isDebugEnabled())
			logger.debug("Registering classes of module: " + moduleJar.getName());

		// Look for a 'ClassPath' entry which will define an external classpath to be used by the module:
		addExternalClassPath(moduleJar);

		registerJarEntries(moduleJar);
	}

	/**
	 * Register the entries of the given JAR.
	 * @param jarFile the JAR we want to register.
	 */
	private void registerJarEntries(JarFile jarFile) {

		// For a duplicated entry path the last registered JAR wins. Directory entries ending in
		// "/" are skipped, and every other non-class entry, manifest included, becomes a resource.
		Enumeration entries = jarFile.entries();
		JarEntry currentJarEntry;
		String currentFileName;

		// Iterate on the entries of module's JAR ...
		while (entries.hasMoreElements()) {

			currentJarEntry = (JarEntry) entries.nextElement();
			currentFileName = currentJarEntry.getName();

			if (currentFileName.endsWith(".class"))
				modulesClassesLocations.put(currentFileName, jarFile);

			else if (!currentFileName.endsWith("/"))
				modulesResourcesLocations.put(currentFileName, jarFile);
		}
	}

	/**
	 * Add external class path of the given module. If the 'ClassPath' key of the manifest of the given module is defined and points to a JAR, its entries are registered;
	 * otherwise the value is added to the list of external class paths.
	 * @param moduleJar the JAR file of the module we want to add the external classes of.
	 */
	private void addExternalClassPath(JarFile moduleJar) {

		try {
			// This is the custom 'ClassPath' key, not 'Class-Path', and it holds one value. A
			// value ending in ".jar" is opened as a JAR, with relative paths resolved against the
			// working directory. Any other value is kept as a class folder.
			// A JAR without a manifest has no 'ClassPath' key.
			Manifest manifest = moduleJar.getManifest();
			String newClassPath = manifest == null ? null : manifest.getMainAttributes().getValue("ClassPath");
			if (newClassPath != null) {
				if (newClassPath.endsWith(".jar"))
					registerJarEntries(new JarFile(newClassPath));
				else
					externalClassPaths.add(newClassPath);
			}
		} catch (IOException ioe) {
			// The failure is only logged; the module's own entries are still registered
			// afterwards.
			Utils.logError(logger, "Error while accessing 'ClassPath' key in manifest of module '" + moduleJar.getName() + "'", ioe);
		}
	}
}
