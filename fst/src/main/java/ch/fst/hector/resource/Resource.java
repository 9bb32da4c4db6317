/*
 * Wraps a path to either a file on disk or an entry inside a jar, and gives both the same
 * existence, type and size checks, naming, listing and streams. The mode set by the chosen
 * constructor sends each method down a File branch or a JarFile branch. Jar lookups open a fresh
 * JarFile per call and close it before returning, except the entry input stream, whose close also
 * closes its jar. Opened streams are cached in input and output until release() closes and clears
 * them, and only file-mode resources built as writable can give an output stream.
 */
package ch.fst.hector.resource;

import ch.fst.hector.Utils;
import ch.fst.hector.resource.exception.ResourceNotFoundException;
import ch.fst.hector.resource.exception.ResourceNotWritableException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.log4j.Logger;

public class Resource {
	private static Logger logger = Logger.getLogger(Resource.class);

	public static final int FILE_MODE = 1;
	public static final int JAR_MODE = 2;

	/**
	 * Cached streams, reused by getInputStream and getOutputStream until release() sets them back
	 * to null.
	 */
	private InputStream input;
	private OutputStream output;
	private String jarPath;
	private String resourcePath;
	private int mode;
	private boolean writable;

	/**
	 * Copies mode, paths and writability but not the open streams, so the copy starts with none.
	 */
	public Resource(Resource resource) {
		super();
		mode = resource.mode;
		resourcePath = resource.resourcePath;
		writable = resource.writable;
		jarPath = resource.jarPath;
	}

	/**
	 * Constructs a read-only file resource from a given path.
	 * 
	 * @param resourcePath
	 */
	public Resource(String resourcePath) {
		super();
		this.resourcePath = resourcePath;
		mode = FILE_MODE;
		writable = false;
	}

	public Resource(String resourcePath, boolean writable) {
		super();
		this.resourcePath = resourcePath;
		mode = FILE_MODE;
		this.writable = writable;
	}

	/**
	 * Constructs a read-only resource from a given item in a given jar file.
	 * 
	 * @param jarPath
	 * @param resourcePath
	 */
	public Resource(String jarPath, String resourcePath) {
		super();
		this.jarPath = jarPath;
		this.resourcePath = resourcePath;
		mode = JAR_MODE;
		writable = false;
	}

	@Override
	public String toString() {
		return getPath();
	}

	private InputStream getJarItemInputStream() throws IOException {
		JarEntry jarEntry = getJarEntry();
		if (jarEntry != null) {
			// The jar is closed with the stream.
			final JarFile jarFile = getJarFile();
			// Wrapping the entry stream keeps the JarFile open while the stream is read and closes
			// both together.
			return new FilterInputStream(jarFile.getInputStream(jarEntry)) {
				public void close() throws IOException {
					super.close();
					jarFile.close();
				}
			};
		} else {
			throw new IOException(this.toString());
		}
	}

	/**
	 * Opens the jar only for the lookup and closes it in finally; yields null when the jar has no
	 * entry with this path.
	 */
	private JarEntry getJarEntry() throws IOException {
		JarFile jarFile = getJarFile();
		try {
			return jarFile.getJarEntry(resourcePath);
		} finally {
			jarFile.close();
		}
	}

	private String getJarItemName() {
		// For "sounds/beep.wav" the last slash is at 6, giving "beep.wav"; with no slash the whole
		// path is the name.
		int lastSlashPos = resourcePath.lastIndexOf('/');
		return resourcePath.substring(lastSlashPos != -1 ? lastSlashPos + 1 : 0);
	}

	private String[] listJarItemFiles() {
		try {
			JarFile jarFile = getJarFile();
			Enumeration<JarEntry> entries = jarFile.entries();
			Vector<String> files = new Vector<String>();
			// A trailing slash is added once, so "sounds" and "sounds/" match the same prefix;
			// names come back relative to it, e.g. "sounds/a/b.wav" gives "a/b.wav", so nested
			// files are included and directory entries skipped.
			String directoryPath = resourcePath + (resourcePath.endsWith("/") ? "" : "/");
			while (entries.hasMoreElements()) {
				JarEntry currentEntry = entries.nextElement();
				String currentName = currentEntry.getName();
				if (!currentEntry.isDirectory() && currentName.startsWith(directoryPath)) {
					files.add(currentName.substring(directoryPath.length()));
				}
			}
			jarFile.close();
			return files.toArray(new String[0]);
		} catch (IOException ioe) {
			// A jar read failure is logged and an empty array is returned instead.
			Utils.logError(logger, ioe);
		}
		return new String[] {};
	}

	private JarFile getJarFile() throws IOException {
		// Each call opens a new JarFile, which the caller closes.
		return new JarFile(jarPath);
	}

	public String getPath() {
		switch (mode) {
		case FILE_MODE:
			return resourcePath;
		case JAR_MODE:
			// Jar items print as jar path and entry path joined by a colon, e.g.
			// "lib.jar:sounds/beep.wav".
			return jarPath + ":" + resourcePath;
		default:
			return "";
		}
	}

	public void release() {
		logger.info("Releasing resource " + getPath());
		try {
			// Input is closed before output; an IOException while closing input skips the output
			// close.
			if (input != null) {
				input.close();
				input = null;
			}
			if (output != null) {
				output.close();
				output = null;
			}
		} catch (IOException ioe) {
			Utils.logError(logger, "Releasing of resource failed.", ioe);
		}
	}

	public boolean exists() {
		if (isFileMode()) {
			return getFile().exists();
		} else {
			try {
				// A jar read error counts as not existing.
				if (getJarEntry() != null) {
					return true;
				}
			} catch (IOException ioe) {
				// silence catch
			}
		}
		return false;
	}

	public boolean isWritable() {
		return writable;
	}

	public InputStream getInputStream() throws IOException {
		// The raw stream is opened once and cached, but each call wraps it in a new
		// BufferedInputStream, so all callers share one read position.
		if (input == null) {
			input = isFileMode() ? new FileInputStream(getPath()) : getJarItemInputStream();
		}
		return new BufferedInputStream(input);
	}

	public boolean isEmpty() {
		if (isFileMode()) {
			if (getFile().length() == 0) {
				return true;
			}
		} else {
			try {
				JarEntry jarEntry = getJarEntry();
				// A missing entry, a zero size or a jar read error all count as empty; an unknown
				// size of -1 counts as not empty.
				if (jarEntry == null || jarEntry.getSize() == 0) {
					return true;
				}
			} catch (IOException ioe) {
				return true;
			}
		}
		return false;
	}

	public boolean isFile() {
		if (isFileMode()) {
			return getFile().isFile();
		} else {
			try {
				JarEntry jarEntry = getJarEntry();
				if (jarEntry != null && !jarEntry.isDirectory()) {
					return true;
				}
			} catch (IOException ioe) {
				// silence catch
			}
		}
		return false;
	}

	/**
	 * Returns null in jar mode, so callers use it only after a file-mode check.
	 */
	private File getFile() {
		if (isFileMode()) {
			return new File(getPath());
		} else {
			return null;
		}
	}

	public OutputStream getOutputStream() throws ResourceNotWritableException,
			ResourceNotFoundException {
		// Jar entries and read-only files both refuse writing.
		if (!isFileMode() || !isWritable()) {
			throw new ResourceNotWritableException(getPath());
		}
		if (output == null) {
			// Creates missing parent directories first so FileOutputStream can create the file.
			checkPath();
			try {
				output = new FileOutputStream(getPath());
			} catch (FileNotFoundException fnfe) {
				throw new ResourceNotFoundException(getPath(), fnfe);
			}
		}
		return output;
	}

	public boolean isFileMode() {
		return mode == FILE_MODE;
	}

	public String getFileName() {
		return isFileMode() ? getFile().getName() : getJarItemName();
	}

	private void checkPath() {
		if (!exists()) {
			File parentDirectory = getFile().getParentFile();
			if (!parentDirectory.exists()) {
				parentDirectory.mkdirs();
			}
		}
	}

	public String[] listDirectory() {
		// In file mode File.list gives null when the path is not a directory; in jar mode all
		// files under the path are listed.
		return isFileMode() ? getFile().list() : listJarItemFiles();
	}

	@Override
	protected void finalize() {
		if (input != null && isFileMode()) {
			try {
				input.close();
			} catch (IOException ioe) {
				Utils.logError(logger, ioe);
			}
		}
	}

}
