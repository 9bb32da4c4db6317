/*
 * Unix values for PlatForm: a .hector preferences directory, Ctrl shortcuts, power actions that do
 * nothing, the Bitstream Vera font, and a language taken from the JVM user.language passed to
 * Localizer.
 */
package ch.fst.hector.platforms;

import ch.fst.hector.localization.Localizer;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.eclipse.swt.SWT;

public class UnixPlatForm extends PlatForm {
	
	static public int ID = 0;
    static public String NAME = "unix";

    public UnixPlatForm() {
		super();
	}

	@Override
	public String preferencesDirectory() {
		return ".hector";
	}

	@Override
	public int menuShortcutsKey() {
		return SWT.CTRL;
	}

	@Override
	public void shutComputerDown() {
		// Do nothing
	}

	@Override
	public void sleepComputer() {
		// Do nothing
	}

	@Override
	public String getDefaultLanguage() {
		return Localizer.getLanguage(System.getProperty("user.language"));
	}
	
	@Override
	public String getLicenseFontName() {
		return "Bitstream Vera";
	}

	@Override
	protected byte[] getMACInternal() {
		// Returns the hardware address of the first interface named eth0 or en0 in enumeration
		// order. It stays null if there is no such interface, the enumeration fails, or the
		// interface has no address.
		byte[] mac = null;
		
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces.hasMoreElements()) {
				NetworkInterface ni = interfaces.nextElement();
				
				if (ni.getName().equals("eth0") || ni.getName().equals("en0")) {
					mac = ni.getHardwareAddress();
					break;
				}
			}
		} catch (SocketException se) {
			logger.error(se);
		}
		
		return mac;
	}

	@Override
	public String getName() {
		return NAME;
	}

}
