/*
 * Detects the operating system from the os.name property and builds the matching PlatForm once.
 * The result is cached and returned by every later getCurrentPlatForm call. Mac is checked first,
 * then the Spello probe, then Windows, and UnixPlatForm is the fallback for any other system.
 */
package ch.fst.hector.platforms;

import ch.fst.hector.Hector;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.apache.log4j.Logger;

public class PlatFormsManager {
	
	static Logger logger = Logger.getLogger(PlatFormsManager.class);
	
	private static String operatingSystemName = System.getProperty("os.name");
	
	private static PlatForm currentPlatForm;
	
	/**
	 * True for any os.name that contains neither marker, so unknown systems count as Unix.
	 */
	public static boolean isUnix() {
		return (!isMac() && !isWin());
	}
	
	public static boolean isMac() {
		return operatingSystemName.contains("Mac OS X");
	}
	
	public static boolean isWin() {
		return operatingSystemName.contains("Windows");
	}
	
	/**
	 * Loads the spelloController module, then uses reflection to set a SpelloLib instance's volume
	 * to a test value and back again. Returns true only when the read-back values match what was
	 * set; any failure, including a missing module, class or manager, gives false.
	 */
	public static boolean isSpello() {
		try {
	        Hector.modulesManager.loadModulesList();
	        Hector.modulesManager.loadModule("spelloController", null);
	        Class<?> spelloLibClass = Class.forName("ch.fst.spello.SpelloLib", true, Hector.modulesManager.modulesClassLoader);
	        Constructor<?> spelloLibConstructor = spelloLibClass.getConstructor();
	        Object spelloLib = spelloLibConstructor.newInstance();
	        Method getVolume = spelloLibClass.getMethod("getVolume");
			Object oldVolume = getVolume.invoke(spelloLib);
			// Picks a test value that differs from the current one: a volume of 20 gives 50, and a
			// volume of 40 gives 30.
			Object testVolume = new Integer(((Integer) oldVolume).intValue() < 32 ? 50 : 30);
			Class[] cparams = { Integer.TYPE };
			Method setVolume = spelloLibClass.getMethod("setVolume", cparams);
			Object[] oparams = { testVolume };
			setVolume.invoke(spelloLib, oparams);
			Object newVolume = getVolume.invoke(spelloLib);
			oparams[0] = oldVolume;
			setVolume.invoke(spelloLib, oparams);
			Object restoredVolume = getVolume.invoke(spelloLib);
			if (logger.isDebugEnabled()) {
				logger.debug("initial: " + oldVolume + " - test: " + testVolume + " - tested: " + newVolume + " - restored: " + restoredVolume);
			}
			return (restoredVolume.equals(oldVolume) && newVolume.equals(testVolume));
		} catch (Throwable t) {
			return false;
		}
	}
	
	public static PlatForm getCurrentPlatForm() {
		if (currentPlatForm == null) {
			if (isMac()) {
				currentPlatForm = new MacPlatForm();
			} else if (isSpello()) {
				currentPlatForm = new SpelloPlatForm();
			} else if (isWin()) {
				currentPlatForm = new WinPlatForm();
			} else {
				currentPlatForm = new UnixPlatForm();
			}
		}
		return currentPlatForm;
	}

}
