/*
 * Supplies macOS values for the PlatForm contract: a Library/Preferences path, the Command key for
 * menu shortcuts, the Monaco font and a menubar kept out of the window. Shutdown and sleep run
 * osascript through simpleCmdExecution, which does not read the output.
 */
package ch.fst.hector.platforms;

import ch.fst.hector.localization.Localizer;
import ch.fst.license.PublicLicensesManager;

import org.eclipse.swt.SWT;

public class MacPlatForm extends PlatForm {
	
	static public int ID = 1;
    static public String NAME = "mac";

    public MacPlatForm() {
		super();
	}

	@Override
	public String preferencesDirectory() {
		return "Library/Preferences";
	}

	@Override
	public int menuShortcutsKey() {
		return SWT.COMMAND;
	}

	@Override
	public void shutComputerDown() {
		if (logger.isDebugEnabled()) {
			logger.debug("Shutting down computer...");
		}
		simpleCmdExecution("osascript -e 'tell application \"Finder\" to shut down'");
	}

	@Override
	public void sleepComputer() {
		if (logger.isDebugEnabled()) {
			logger.debug("Sleeping computer...");
		}
		simpleCmdExecution("osascript -e 'tell application \"Finder\" to sleep'");
	}

	@Override
	public String getDefaultLanguage() {
		return Localizer.getLanguage(System.getProperty("user.language"));
	}
	
	@Override
	public String getLicenseFontName() {
		return "Monaco";
	}

	@Override
	protected byte[] getMACInternal() {
		// Passes bytesFromMAC the text after "ether " on the first matching line of the ifconfig
		// output for en0. If no line matches, it passes null instead.
		return PublicLicensesManager.bytesFromMAC(filteredCmdExecution("ifconfig en0 ether", "ether "));
	}

	@Override
	public boolean menubarIsInWindow() {
		return false;
	}

	@Override
	public String getName() {
		return NAME;
	}

}
