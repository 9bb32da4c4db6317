/*
 * Stateless static helpers shared across the application: character-set searching, bit flags,
 * logging, list and time formatting, percentage scaling and clamping, evaluation of tri-state
 * conditions and version parsing. The file helpers compute MD5 sums while reading or copying,
 * delete trees recursively and extract zip archives into a directory. Only the class logger is
 * shared between calls.
 */
package ch.fst.hector;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;

/*
 * Utilitary functions for hector
 */
public class Utils {
	static Logger logger = Logger.getLogger(Utils.class);

	/**
	 * Tri-state codes understood by evaluated.
	 */
	public static final int N_A = 0, YES = 1, NO = 2;

	/**
	 * Forward, it scans from start; backward, from start - 1. It returns the index just before the
	 * first match going forward, or just after it going backward, and text length or 0 when
	 * nothing matches. Example: (" ", "ab cd", 0, true) finds the space at 2 and returns 1; from 5
	 * backward it returns 3.
	 */
	public static int findMultiple(String searchSequence, String text,
			int start, boolean forward) {
		char ch;
		int length, boundary;

		length = text.length();
		boundary = forward ? length : 0;
		for (int i = forward ? start : start - 1; forward ? i < length : i >= 0; i = forward ? i + 1
				: i - 1) {
			ch = text.charAt(i);
			if (searchSequence.indexOf(ch) >= 0) {
				boundary = forward ? i - 1 : i + 1;
				break;
			}
		}
		return boundary;
	}

	public static int setBit(int number, int bit) {
		return number | bit;
	}

	public static int unsetBit(int number, int bit) {
		// Clearing a bit that is already clear returns number unchanged.
		if (bitIsSet(number, bit)) {
			return number ^ bit;
		} else {
			return number;
		}
	}

	public static boolean bitIsSet(int number, int bit) {
		if ((number & bit) > 0) {
			return true;
		} else {
			return false;
		}
	}

	public static void logError(Logger logger, Throwable exception) {
		logError(logger, exception.toString(), exception);
	}

	public static void logError(Logger logger, String message,
			Throwable exception) {
		// The stack trace is logged only at debug level; otherwise only the message is logged.
		logger.error(message, logger.isDebugEnabled() ? exception : null);
	}

	public static String formattedList(String boundChars,
			LinkedList<String> list, String separator) {
		String formattedList = "";
		Iterator<String> itemsIterator = list.iterator();
		while (itemsIterator.hasNext()) {
			// Every item gets a leading separator; the first one is cut off below.
			formattedList += separator + itemsIterator.next();
		}
		// boundChars needs at least two characters. Example: "[]", [a, b] and ", " give "[a, b]";
		// an empty list gives "[]".
		return boundChars.charAt(0)
				+ (formattedList.length() > 0 ? formattedList
						.substring(separator.length()) : "")
				+ boundChars.charAt(1);
	}

	/**
	 * Builds the string by recursion, one call per character; a count of zero or less gives "".
	 */
	public static String repeated(char character, int count) {
		if (count > 0) {
			return repeated(character, count - 1) + character;
		} else {
			return "";
		}
	}

	public static String getTimeStamp() {
		String timestamp;
		Calendar cal;

		cal = Calendar.getInstance();
		// Calendar months start at 0, hence the + 1; the result looks like 2024.03.05 09:07:01.
		timestamp = zeroed(cal.get(Calendar.YEAR)) + "."
				+ zeroed(cal.get(Calendar.MONTH) + 1) + "."
				+ zeroed(cal.get(Calendar.DATE)) + " "
				+ zeroed(cal.get(Calendar.HOUR_OF_DAY)) + ":"
				+ zeroed(cal.get(Calendar.MINUTE)) + ":"
				+ zeroed(cal.get(Calendar.SECOND));
		return timestamp;
	}

	public static long getMillis() {
		return System.currentTimeMillis();
	}

	public static String zeroed(int number) {
		return (number < 10 ? "0" : "") + Integer.toString(number);
	}

	/**
	 * The ALT | SHIFT combination maps to "alt-gr"; unknown codes give "".
	 */
	public static String keyCode2Action(int keyCode) {
		switch (keyCode) {
		case SWT.ALT:
			return "alt";
		case SWT.ALT | SWT.SHIFT:
			return "alt-gr";
		case SWT.BS:
			return "delete";
		case SWT.CAPS_LOCK:
			return "capslock";
		case SWT.CONTROL:
			return "ctrl";
		case SWT.COMMAND:
			return "command";
		case SWT.CR:
			return "return";
		case SWT.SHIFT:
			return "shift";
		case SWT.TAB:
			return "tabulation";
		case ' ':
			return "space";
		default:
			return "";
		}
	}

	// basic encryption function (CRC32 of the password)
	public static String encrypt(String password) {
		CRC32 crc;

		crc = new CRC32();
		// getBytes uses the platform default charset, so non-ASCII input can hash differently
		// between systems. The unsigned 32-bit CRC is returned in decimal.
		crc.update(password.getBytes());
		return String.valueOf((crc.getValue()));
	}

	public static float relativeValue(int percent, int min, int max) {
		float result;

		// The cast to float comes before the multiplication so the product is not truncated: 50%,
		// 10, 30 gives 10 + 50 * 20 / 100 = 20.0.
		result = min + (float) percent * (max - min) / 100;
		logger.debug("percent: " + percent + "% - min: " + min + " - max: "
				+ max + " - result: " + result);
		return result;
	}

	public static int percentValue(float relative, int min, int max) {
		int result;

		// Inverse of relativeValue, truncated toward zero: 20.0, 10, 30 gives 50.
		result = (int) (100 * (relative - min) / (max - min));
		logger.debug("relative: " + relative + " - min: " + min + " - max: "
				+ max + " - result: " + result + "%");
		return result;
	}

	public static int limited(int value, int min, int max) {
		return value < min ? min : value > max ? max : value;
	}

	public static double limited(double value, double min, double max) {
		return value < min ? min : value > max ? max : value;
	}

	public static boolean evaluated(int state, boolean value) {
		boolean result;

		// N_A always passes; unknown state codes always fail.
		switch (state) {
		case NO:
			result = !value;
			break;
		case YES:
			result = value;
			break;
		case N_A:
			result = true;
			break;
		default:
			result = false;
			break;
		}
		return result;
	}

	/**
	 * Returns the index of the first equal entry, or -1.
	 */
	public static int getIndex(String[] values, String selected) {
		int i, result;

		result = -1;
		for (i = 0; i < values.length; i++) {
			if (values[i].equals(selected)) {
				result = i;
				break;
			}
		}
		return result;
	}

	/**
	 * Same clamp as limited, with arguments in minimum, value, maximum order.
	 */
	public static int constrainedValue(int minimum, int value, int maximum) {
		if (value < minimum) {
			value = minimum;
		} else if (value > maximum) {
			value = maximum;
		}
		return value;
	}

	public static int intVersion(String version) {
		String[] subStrings;
		int intValue = -1;

		if (version != null) {
			subStrings = version.split("\\.");
			// "1.2.3" gives 10203. Input needs at least three numeric parts, and the ordering
			// holds only while the second and third parts stay below 100.
			intValue = Integer.parseInt(subStrings[0]) * 10000
					+ Integer.parseInt(subStrings[1]) * 100
					+ Integer.parseInt(subStrings[2]);
		}
		return intValue;
	}

	/*
	 * Calculating the MD5 sum of a file
	 */

	public static String calculateMD5Checksum(File file) {
		String md5 = "";
		MessageDigest md = null;
		DigestInputStream dis = null;
		byte[] buffer = new byte[1024];
		try {
			md = MessageDigest.getInstance("MD5");
			dis = new DigestInputStream(new FileInputStream(file), md);
			while (dis.read(buffer) > 0)
				;
			dis.close();

			byte[] bytes = md.digest();
			/* convert computed hash into a hex string */
			md5 = md5Checksum(bytes);
		} catch (NoSuchAlgorithmException nsae) {
			logError(logger, nsae);
		} catch (FileNotFoundException fnfe) {
			logError(logger, fnfe);
		} catch (IOException ioe) {
			logError(logger, ioe);
		}
		return md5;
	}

	/**
	 * Hashes the source while copying it, then returns the lowercase hex MD5. Both streams are
	 * closed in finally, and errors go to the caller.
	 */
	public static String copyFile(File src, File dst) throws IOException,
			NoSuchAlgorithmException {
		DigestInputStream dis = null;
		FileOutputStream fos = null;

		try {
			int numRead;
			byte[] buffer;
			MessageDigest md = MessageDigest.getInstance("MD5");
			dis = new DigestInputStream(new FileInputStream(src), md);
			fos = new FileOutputStream(dst);

			buffer = new byte[1024];
			while ((numRead = dis.read(buffer)) != -1) {
				fos.write(buffer, 0, numRead);
			}

			byte[] bytes = md.digest();
			return md5Checksum(bytes);
		} finally {
			if (dis != null) {
				dis.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
	}

	/**
	 * Deletes depth-first so each directory is empty before its own delete. It keeps going after a
	 * failure and returns false if any delete failed.
	 */
	public static boolean deleteFile(File file) {
		boolean success = true;
		if (file.isDirectory()) {
			for (File current : file.listFiles()) {
				success &= deleteFile(current);
			}
		}
		if (logger.isDebugEnabled()) {
			logger.debug("Will delete file: " + file);
		}
		success &= file.delete();
		if (!success) {
			logger.warn("An error occurred while delete file: " + file);
		}
		return success;
	}

	public static String md5Checksum(byte[] digest) {
		String md5 = "";
		for (int i = 0; i < digest.length; i++) {
			// Adding 0x100 forces three hex digits, and dropping the first keeps the zero padding:
			// 0x0f becomes "10f", then "0f".
			md5 += Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1);
		}
		return md5;
	}

	/**
	 * Closes both streams, including the input it was handed, so the caller must not reuse it.
	 */
	public static void writeInputStreamToFile(InputStream input, File destination)
			throws IOException {
		BufferedOutputStream output = null;
		try {
			// read input from resources and write to destination file
			output = new BufferedOutputStream(new FileOutputStream(destination));
			byte[] buffer = new byte[1024];
			int readLength;
			while ((readLength = input.read(buffer)) >= 0) {
				output.write(buffer, 0, readLength);
			}
		} finally {
			if (output != null) {
				output.close();
			}
			if (input != null) {
				input.close();
			}
		}
	}

	public static void unzip(File file, File destination) throws IOException {
		ZipFile zipFile = new ZipFile(file);
		Enumeration<? extends ZipEntry> content = zipFile.entries();
		// The trailing separator stops a sibling such as "dest2" from passing the prefix test
		// meant for "dest".
		String destinationPath = destination.getCanonicalPath() + File.separator;

		try {
			while (content.hasMoreElements()) {
				ZipEntry item = content.nextElement();
				File itemFile = new File(destination, item.getName());
				// skip entries that would be extracted outside the destination
				if (!itemFile.getCanonicalPath().startsWith(destinationPath)) {
					logger.warn("Skipping item outside destination: " + itemFile);
					continue;
				}
				if (logger.isDebugEnabled()) {
					logger.debug("Extracting item " + itemFile + " (dir: "
							+ item.isDirectory() + ")");
				}
				// Folders are made with their parents, which an archive need not list before their
				// files.
				if (item.isDirectory()) {
					itemFile.mkdirs();
				} else {
					itemFile.getParentFile().mkdirs();
					Utils.writeInputStreamToFile(zipFile.getInputStream(item),
							itemFile);
				}
			}
		} finally {
			zipFile.close();
		}
	}
}
