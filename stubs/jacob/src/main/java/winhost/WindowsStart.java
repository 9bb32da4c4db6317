package winhost;

import ch.fst.hector.Hector;

/**
 * Stand-in start: runs the program as on Windows, with the stand-in COM speech host on the class
 * path, so that the voices manager activates. The system property os.name names Windows only
 * while the program's platform manager reads it, since SWT loads GTK only under the real name.
 */
public class WindowsStart {

	public static void readPlatformAsWindows() throws ClassNotFoundException {
		String osName = System.getProperty("os.name");
		System.setProperty("os.name", "Windows 10");
		Class.forName("ch.fst.hector.platforms.PlatFormsManager");
		System.setProperty("os.name", osName);
	}

	public static void main(String[] args) throws ClassNotFoundException {
		readPlatformAsWindows();
		Hector.main(args);
	}
}
