/*
 * Windows values for PlatForm: Ctrl shortcuts, sleep through rundll32 and shutdown through
 * shutdown.exe, a language read from the system preferences root, and a MAC address taken from
 * getmac output.
 */
package ch.fst.hector.platforms;

import ch.fst.hector.Utils;
import ch.fst.license.PublicLicensesManager;

import java.util.prefs.Preferences;

import org.eclipse.swt.SWT;

public class WinPlatForm extends PlatForm {
	
	static public int ID = 2;
    static public String NAME = "win";

    public WinPlatForm() {
		super();
	}

	@Override
	public String preferencesDirectory() {
		return "Application Data/Hector";
	}

	@Override
	public int menuShortcutsKey() {
		return SWT.CTRL;
	}

	@Override
	public void sleepComputer() {
		try {
			simpleCmdExecution("rundll32.exe PowrProf.dll,SetSuspendState");
			// Pauses 100 ms after the suspend command is started. If the pause is interrupted, the
			// interrupt is only logged and the method returns normally.
			Thread.sleep(100);
		} catch (InterruptedException ie) {
			Utils.logError(logger, ie);
		}
		if (logger.isDebugEnabled()) {
			logger.debug("Back from sleep!");
		}
	}
	
	@Override
	public void shutComputerDown() {
		simpleCmdExecution("shutdown.exe -s -t 00");
	}

	@Override
	public String getDefaultLanguage() {
		// Windows locale identifiers (LCID)
		switch (Integer.parseInt(Preferences.systemRoot().get("HectorLanguage", "0"))) {
			case 0x407: return "german";
			case 0x409: return "english";
			case 0x40a: return "spanish";	
			case 0x40c: return "french";
			case 0x410: return "italian";
			default: return "";
		}
	}
	
	@Override
	public String getLicenseFontName() {
		return "Terminal";
	}

	@Override
	protected byte[] getMACInternal() {
		// With no filter, the first non-empty line of the getmac /NH output is passed to
		// bytesFromMAC.
		return PublicLicensesManager.bytesFromMAC(filteredCmdExecution("getmac /NH", null));
	}

	@Override
	public String getName() {
		return NAME;
	}

}
