/*
 * Base of the per-OS platform classes. Static helpers start external commands, wait for them for a
 * bounded time and read their output. Abstract methods let each subclass supply its own paths,
 * shortcut key, power actions, language and font. internalCmdExecution is shared by every command
 * helper: filteredCmdExecution and cmdExecution read its output, and simpleCmdExecution ignores
 * it. getMAC caches the result of the subclass lookup.
 */
package ch.fst.hector.platforms;

import ch.fst.hector.Utils;
import ch.fst.hector.config.MainConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;

public abstract class PlatForm {
	
	static Logger logger = Logger.getLogger(PlatForm.class);
	
	// VARS ===================================================================
	static public int CMD_EXECUTION_TIMEOUT = 50;
	/**
	 * Filled on the first getMAC call and reused after that. A null lookup result is not cached,
	 * so the lookup runs again on the next call.
	 */
	private byte[] macAddress; 

	// PRIVATE CLASS METHODS ==================================================
	
	private static Process internalCmdExecution(String cmd) throws IOException {
		Process process = Runtime.getRuntime().exec(cmd);
		
		boolean terminated = false;
		int counter = CMD_EXECUTION_TIMEOUT;
		// exitValue throws IllegalThreadStateException while the process is still running. Each
		// such poll lands in the first catch and the loop tries again until the counter reaches
		// zero.
		while (!terminated && counter > 0) {
			try {
				Thread.sleep(100);
				counter--;
				
				terminated = (process.exitValue() >= 0);
			} catch (IllegalThreadStateException itse) {
				if (logger.isDebugEnabled()) {
					logger.debug("Execution of '" + cmd + "' not terminated (" + counter + ")...");
				}
			} catch (InterruptedException ie) {
				logger.warn("Interrupted in filteredCmdExecution of '"+ cmd +"': " + ie);
			}
		}
		
		return process;
	}
	
	@SuppressWarnings("resource")
	public static String filteredCmdExecution(String cmd, String filter) {
		
		InputStreamReader isr = null;
		try {
			isr = new InputStreamReader(internalCmdExecution(cmd).getInputStream());

			BufferedReader br = new BufferedReader(isr);
			// ready() only reports output that can be read without blocking. Output not yet
			// written when the wait ended is never read, and the method then returns null.
			while (br.ready()) {
				String currentLine = br.readLine();
				
				// Si aucun filtre n'est défini retourne la première ligne non vide
				if (filter == null && currentLine.length() > 0) {
					return currentLine;
				} 
				// Sinon utiliser le filtre pour extraire l'information
				else if (filter != null && currentLine.indexOf(filter) >= 0) {
					// Keeps everything after the first occurrence of the filter. For example, the
					// line "  ether ab:cd" with filter "ether " gives "ab:cd".
					String tail = currentLine.substring(currentLine.indexOf(filter) + filter.length());
					return tail;
				}
			}
		} catch (IOException ioe) {
			Utils.logError(logger, ioe);
		} finally {
			if (isr != null) {
				try {
					isr.close();
				} catch (IOException ioe) {
					Utils.logError(logger, ioe);
				}
			}
		}
		// Reached when no line matched, the output was empty or unread, or an IOException was
		// logged.
		return null;
	}

	public static String cmdExecution(String cmd) {
		return filteredCmdExecution(cmd, null);
	}
	
	public static void simpleCmdExecution(String cmd) {
		try {
			internalCmdExecution(cmd);
		} catch (IOException ioe) {
			Utils.logError(logger, ioe);
		}
	}

	// ABSTRACT CLASS METHODS ================================================
	public abstract String preferencesDirectory();
	
	public abstract int menuShortcutsKey();

	public abstract void sleepComputer();
	
	public abstract void shutComputerDown();

	public abstract String getDefaultLanguage();
	
	public abstract String getLicenseFontName();
	
	public abstract String getName();

	// CLASS METHODS ==========================================================
	public String homeDirectory() {
		return System.getProperty("user.home");
	}
		
	public String defaultProfilePath() {
		return homeDirectory() + "/Hector/default";
	}
	
	public byte[] getMAC() {
		if (macAddress == null) {
			macAddress = getMACInternal();
		}
		return macAddress;
	}
	
	protected abstract byte[] getMACInternal();
	
	public boolean menubarIsInWindow() {
		return true;
	}
	
	public boolean isOEM() {
		return false;
	}
	
	public void hideMainConfig(MainConfig mainConfig) {
		// Nothing to do by default
	}

}
