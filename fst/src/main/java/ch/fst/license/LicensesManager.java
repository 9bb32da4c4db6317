package ch.fst.license;

import org.apache.log4j.Logger;

/**
 * The licenses manager class.
 * 
 */
public class LicensesManager {

	/**
	 * Licenses manager logger.
	 */
	static Logger logger = Logger.getLogger(LicensesManager.class);

	/**
	 * Characters used for coding. These characters are the max visually
	 * different standard alphanumeric characters.
	 */
	private static char[] characters = { '8', 'W', 'I', 'B', '7', 'D', 'G',
			'K', '3', 'Q', '9', 'J', 'Y', '1', 'A', 'P', '6', 'T', 'C', 'V',
			'Z', 'R', 'E', 'S', '2', 'U', 'X', 'F', '4', 'H', '5', 'L' };

	/**
	 * Number of blocks in a license code.
	 */
	protected static int licenseBlocksCnt = 4;

	/**
	 * Number of 5 bits coded characters in a block.
	 */
	protected static int licenseBlocksSize = 4;

	/**
	 * Length of low level coding units (number of bits).
	 */
	protected static int subBitsSize = 5;

	/**
	 * Maximal radix for low level coding units.
	 */
	protected static int maxRadix = 1 << LicensesManager.subBitsSize;

	/**
	 * Length of control code units (in bits).
	 */
	protected static int controlBitsSize = 48;

	/**
	 * Converts a set of bytes to an array of booleans.
	 * 
	 * @param bytes
	 *            bytes to convert
	 * @return binary representation of the given bytes
	 */
	protected static boolean[] bitsFromBytes(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		int bitsCnt = bytes.length * 8;
		boolean[] bits = new boolean[bitsCnt];
		int p = bitsCnt - 1;
		for (int i = bytes.length - 1; i >= 0; --i) {
			int num = (int) bytes[i] + (bytes[i] < 0 ? 256 : 0);
			for (int j = 0; j < 8; j++) {
				bits[p] = num % 2 == 1;
				num /= 2;
				--p;
			}
		}
		return bits;
	}

	/**
	 * Gets the next bit position when coding or decoding a control or hardware
	 * based control code.
	 * 
	 * @param pos
	 *            current position
	 * @return next position
	 */
	protected static int nextPos(int pos) {
		return (pos + LicensesManager.subBitsSize)
				% LicensesManager.controlBitsSize;
	}

	/**
	 * Gets the next checksum value.
	 * 
	 * @param checksum
	 *            current checksum
	 * @param num
	 *            currently processed value
	 * @return next checksum
	 */
	protected static long nextChecksum(long checksum, long num) {
		return checksum * (num + 1) / 7 + 1;
	}

	/**
	 * Gets the character matching the given value in the code character table.
	 * 
	 * @param num
	 *            value to get the character for
	 * @return coded character
	 */
	protected static char charFromNum(int num) {
		if (num < 0 || num >= LicensesManager.characters.length) {
			return 0;
		}
		return LicensesManager.characters[num];
	}

	/**
	 * Gets the value matching the given character in the code character table.
	 * 
	 * @param chr
	 *            character to get the value for
	 * @return the matching value, or -1 if the character is not in the table
	 */
	protected static int numFromChar(char chr) {
		char upperChar = Character.toUpperCase(chr);
		for (int i = 0; i < LicensesManager.characters.length; i++) {
			if (LicensesManager.characters[i] == upperChar) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Checks if a position in the license code corresponds the the end of a
	 * block.
	 * 
	 * @param i
	 *            position to check
	 * @return true if the given position corresponds to the end of a block,
	 *         false otherwise
	 */
	protected static boolean eob(int i) {
		if (i % LicensesManager.licenseBlocksSize == LicensesManager.licenseBlocksSize - 1) {
			return true;
		}
		return false;
	}

	/**
	 * Checks a license code.
	 * 
	 * @param code
	 *            the checked license key
	 * @return true if the code is valid, false otherwise
	 */
	public static boolean checkLicenseCode(String code) {
		if (code.length() != (LicensesManager.licenseBlocksSize + 1)
				* LicensesManager.licenseBlocksCnt - 1) {
			return false;
		}
		long checksum = 1;
		int cnt = LicensesManager.licenseBlocksCnt
				* LicensesManager.licenseBlocksSize;
		int pos = 0, i = 0;
		for (; i < cnt && pos < code.length(); ++pos, ++i) {
			long num = LicensesManager.numFromChar(code.charAt(pos));

			if (num < 0) {
				return false;
			}

			if (LicensesManager.eob(i)
					&& num != checksum % LicensesManager.maxRadix) {
				return false;
			}

			checksum = LicensesManager.nextChecksum(checksum, num);
			if (LicensesManager.eob(i) && i < cnt - 1) {
				++pos;
				if (code.charAt(pos) != '-') {
					return false;
				}
			}
		}

		if (i == cnt && pos == code.length()) {
			return true;
		}
		return false;
	}

	/**
	 * Gets the bits contained in the license key.
	 * 
	 * @param code
	 *            the used license key
	 * @return bits contained in given key
	 */
	protected static boolean[] uncodedLicenseBits(String code) {
		if (!LicensesManager.checkLicenseCode(code)) {
			return null;
		}

		byte[] bytes = new byte[LicensesManager.licenseBlocksCnt
				* (LicensesManager.licenseBlocksSize - 1)];
		int pos = 0;
		for (int i = 0; i < LicensesManager.licenseBlocksCnt; ++i) {
			for (int j = 0; j < LicensesManager.licenseBlocksSize - 1; ++j) {
				bytes[i * (LicensesManager.licenseBlocksSize - 1) + j] = (byte) LicensesManager
						.numFromChar(code.charAt(pos));
				++pos;
			}
			pos += 2;
		}
		return LicensesManager.bitsFromBytes(bytes);
	}

	/**
	 * Gets the bits contained in a control key.
	 * 
	 * @param code
	 *            the checked control key
	 * @return bits contained in the given control key
	 */
	protected static boolean[] uncodedControlBits(String code) {
		if (code.length() != 15) {
			return null;
		}

		boolean[] bits = new boolean[LicensesManager.controlBitsSize];
		long checksum = 1;
		int pos = 0;
		for (int i = 0; i < 13; ++i) {
			char chr = code.charAt(i);

			if (chr != '-') {
				int num = LicensesManager.numFromChar(chr);

				if (num < 0) {
					return null;
				}

				checksum = LicensesManager.nextChecksum(checksum, num);

				for (int j = 0; j < LicensesManager.subBitsSize
						- (i == 12 ? 2 : 0); ++j) {
					bits[pos] = num % 2 == 1;
					num >>= 1;
					pos = LicensesManager.nextPos(pos);
				}
			} else {
				if (i % 4 != 3) {
					return null;
				}
			}
		}

		if (checksum % LicensesManager.maxRadix != LicensesManager
				.numFromChar(code.charAt(13))) {
			return null;
		}

		if (checksum / LicensesManager.maxRadix % LicensesManager.maxRadix != LicensesManager
				.numFromChar(code.charAt(14))) {
			return null;
		}
		return bits;
	}

	/**
	 * Gets the uncoded bits from an activation key.
	 * 
	 * @param code
	 *            the activation key
	 * @return the bits contained in that key
	 */
	protected static boolean[] uncodedActivationBits(String code) {
		if (code.length() != 11) {
			return null;
		}

		if (code.charAt(5) != '-') {
			return null;
		}

		boolean[] activationBits = new boolean[50];
		int pos = LicensesManager.subBitsSize;
		for (int i = 0; i < code.length(); ++i) {
			char chr = code.charAt(i);

			if (chr != '-') {
				int num = LicensesManager.numFromChar(chr);
				if (num < 0) {
					return null;
				}

				for (int j = 0; j < LicensesManager.subBitsSize; j++) {
					activationBits[pos - j - 1] = num % 2 == 1;
					num >>= 1;
				}
				pos += LicensesManager.subBitsSize;
			} else {
				if (i != 5) {
					return null;
				}
			}
		}

		return activationBits;
	}

	/**
	 * Checks a given activation key for a given license key and control key.
	 * 
	 * @param licenseCode
	 *            the license key
	 * @param controlCode
	 *            the control key
	 * @param activationCode
	 *            the checked activation key
	 * @return true if the activation key is valid, false otherwise
	 */
	public static boolean checkActivationCode(String licenseCode,
			String controlCode, String activationCode) {
		boolean[] licenseBits = LicensesManager.uncodedLicenseBits(licenseCode);
		if (licenseBits == null) {
			return false;
		}

		boolean[] controlBits = LicensesManager.uncodedControlBits(controlCode);
		if (controlBits == null) {
			return false;
		}
		boolean[] activationBits = LicensesManager
				.uncodedActivationBits(activationCode);
		if (activationBits == null) {
			return false;
		}

		int lastnum = 0;
		int pos = 0;
		for (int i = 0; i < 16; i++) {
			int n1 = i;
			int n2 = n1 + LicensesManager.licenseBlocksCnt
					* LicensesManager.licenseBlocksSize;
			int n3 = n2 + LicensesManager.licenseBlocksCnt
					* LicensesManager.licenseBlocksSize;
			boolean b1 = licenseBits[n1] ^ licenseBits[n2] ^ licenseBits[n3];
			boolean b2 = controlBits[48 - n1 - 1]
					^ controlBits[48 - n2 - 1]
					^ controlBits[48 - n3 - 1];
			boolean b3 = licenseBits[96 - n1 - 1]
					^ licenseBits[96 - n2 - 1]
					^ licenseBits[96 - n3 - 1];
			
			if (i < 15) {				
				if (activationBits[pos] != b1) {
					return false;
				}
				pos++;
				if (activationBits[pos] != b2) {
					return false;
				}
				pos++;
				if (activationBits[pos] != b3) {
					return false;
				}
				pos++;
			} else {
				if (b1) {
					lastnum += 4;
				}
				if (b2) {
					lastnum += 2;
				}
				if (b3) {
					lastnum++;
				}
			}
		}

		long checksum = 0;
		for (int i = 0; i < activationCode.length() - 2; ++i) {
			char chr = activationCode
					.charAt(i + (i < LicensesManager.subBitsSize ? 0 : 1));
			checksum = LicensesManager.nextChecksum(checksum,
					LicensesManager.numFromChar(chr));
		}

		char chr = activationCode.charAt(10);

		checksum = LicensesManager.nextChecksum(checksum, lastnum);
		if (checksum % LicensesManager.maxRadix == LicensesManager
				.numFromChar(chr)) {
			return true;
		}
		return false;
	}
}
