package ch.fst.license;

import ch.fst.hector.platforms.PlatFormsManager;

import org.apache.log4j.Logger;

/**
 * The public licenses manager class.
 * 
 */
public class PublicLicensesManager extends LicensesManager {

	/**
	 * Public licenses manager logger.
	 */
	static Logger logger = Logger.getLogger(PublicLicensesManager.class);

	/**
	 * Gets the current control code.
	 * 
	 * @return the unique control code for current hardware
	 */
	public static String controlCode() {
		return PublicLicensesManager
				.controlCode(PublicLicensesManager.hardwareBytes());
	}

	/**
	 * Gets the bytes from the current MAC.
	 * 
	 * @return the current hardware dependant 48 bits of data (MAC).
	 */
	protected static byte[] hardwareBytes() {
		return PlatFormsManager.getCurrentPlatForm().getMAC();
	}

	/**
	 * Gets the bytes from a MAC string.
	 * 
	 * @param mac
	 *            the MAC string
	 * @return the bytes of the MAC, or null if it is missing or invalid
	 */
	public static byte[] bytesFromMAC(String mac) {
		byte[] bytes = new byte[6];
		int pos = 0;
		if (mac != null) {
			for (int i = 0; i < bytes.length; ++i) {
				char chr1 = mac.charAt(pos), chr2 = mac.charAt(pos + 1);
				int num1 = Character.digit(chr1, 16), num2 = Character.digit(
						chr2, 16);
				if (num1 < 0 || num2 < 0) {
					return null;
				}
				bytes[i] = (byte) (num1 * 16 + num2);
				pos += 3;
			}
		} else {
			bytes = null;
		}
		return bytes;
	}

	/**
	 * Gets the current control code from a set of unique hardware bytes.
	 * 
	 * @param bytes
	 *            hardware bytes
	 * @return the unique control code for current hardware
	 */
	protected static String controlCode(byte[] bytes) {
		boolean[] bits = LicensesManager.bitsFromBytes(bytes);
		if (bits == null
				|| bits.length != PublicLicensesManager.controlBitsSize) {
			return "<error>";
		}

		String code = "";
		long checksum = 1;
		int pos = 0;
		for (int i = 0; i <= bits.length / LicensesManager.subBitsSize; i++) {
			int num = 0;
			int unit = 1;
			for (int j = 0; j < LicensesManager.subBitsSize; j++) {
				if (bits[pos]) {
					num += unit;
				}
				pos = PublicLicensesManager.nextPos(pos);

				unit <<= 1;
			}
			checksum = PublicLicensesManager.nextChecksum(checksum, num);
			code += PublicLicensesManager.charFromNum(num);
			if (i % 3 == 2) {
				code += '-';
			}
		}
		code += PublicLicensesManager
				.charFromNum((int) (checksum % LicensesManager.maxRadix));
		code += PublicLicensesManager
				.charFromNum((int) (checksum / LicensesManager.maxRadix % LicensesManager.maxRadix));

		return code;
	}
}
