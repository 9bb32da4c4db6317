package ch.fst.hector;

import ch.fst.hector.event.EventAware;
import ch.fst.hector.event.EventsManager;
import ch.fst.hector.event.data.EventData;
import ch.fst.hector.module.Module;
import ch.fst.hector.module.ModulesManager;
import ch.fst.hector.ui.window.Window;
import ch.fst.hector.ui.window.WindowsManager;
import ch.fst.hector.update.UpdatesManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.jar.JarFile;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.spi.LoggingEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Starts the program in the test's JVM as its main method does, from the built working directory,
 * goes through the evaluation window's Demo button to the workspace, and runs code on its UI
 * thread.
 */
public class ProgramRun {

	public static final long TIMEOUT = 30000;

	/**
	 * Starts with a new profile whose configuration lists only the given modules.
	 */
	public static void start(String... modules) throws Exception {
		File home = new File(System.getProperty("user.home"));
		deleteTree(home);
		if (System.getProperty("hector.sound.dir") != null)
			deleteTree(new File(System.getProperty("hector.sound.dir")));
		new File(ModulesManager.MODULES_DIRECTORY_NAME).mkdirs();
		writeProfileConfig(new File(home, "Hector/default/config/hector.xml"), Arrays.asList(modules));
		Thread uiThread = new Thread(new Runnable() {
			public void run() {
				try {
					PropertyConfigurator.configure("extensions/logging.properties");
					Hector.modulesManager = new ModulesManager();
					Hector.updatesManager = new UpdatesManager();
					UpdatesManager.cleanUpdateDirectory();
					hectorMethod("configureHector").invoke(null);
					hectorMethod("launchUI").invoke(null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, "hector-ui");
		uiThread.setDaemon(true);
		uiThread.start();
		waitFor(() -> isShown("demo"));
		run(() -> press(button(window("demo").getWindowShell(), "Demo")));
		waitFor(() -> isShown("workspace"));
	}

	private static Method hectorMethod(String name) throws NoSuchMethodException {
		Method method = Hector.class.getDeclaredMethod(name);
		method.setAccessible(true);
		return method;
	}

	private static void writeProfileConfig(File file, List<String> modules) throws Exception {
		JarFile jar = new JarFile(Hector.JAR_NAME);
		Document config = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(jar.getInputStream(jar.getEntry("config/hector.xml")));
		jar.close();
		NodeList nodes = config.getElementsByTagName("module");
		for (int i = nodes.getLength() - 1; i >= 0; i--) {
			Element module = (Element) nodes.item(i);
			if (modules.contains(module.getAttribute("name")))
				module.removeAttribute("disabled");
			else
				module.getParentNode().removeChild(module);
		}
		file.getParentFile().mkdirs();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(config), new StreamResult(file));
	}

	private static void deleteTree(File file) {
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				deleteTree(child);
		file.delete();
	}

	/**
	 * Runs the code on the UI thread and returns its result.
	 */
	public static <T> T ui(final Callable<T> code) throws Exception {
		final Object[] result = new Object[2];
		Hector.hectorDisplay.syncExec(new Runnable() {
			public void run() {
				try {
					result[0] = code.call();
				} catch (Throwable t) {
					result[1] = t;
				}
			}
		});
		if (result[1] instanceof Exception)
			throw (Exception) result[1];
		if (result[1] instanceof Error)
			throw (Error) result[1];
		@SuppressWarnings("unchecked")
		T value = (T) result[0];
		return value;
	}

	public interface Code {
		void run() throws Exception;
	}

	/**
	 * Runs the code on the UI thread.
	 */
	public static void run(final Code code) throws Exception {
		ui(() -> {
			code.run();
			return null;
		});
	}

	/**
	 * Runs the code on the UI thread without waiting for it, for code that opens a window.
	 */
	public static void later(final Code code) {
		Hector.hectorDisplay.asyncExec(() -> {
			try {
				code.run();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	/**
	 * Runs code that opens a message box, then answers the box with its default button, as the
	 * Return key does.
	 */
	public static void answered(final Code opensABox) throws Exception {
		// The box is centred on the front window, and with no window manager the keys go to the
		// window under the pointer. The pointer is moved first: the box's own loop runs no code.
		run(() -> {
			Point centre = WindowsManager.frontMostCentered(new Point(0, 0));
			Event move = new Event();
			move.type = SWT.MouseMove;
			move.x = centre.x;
			move.y = centre.y;
			Hector.hectorDisplay.post(move);
		});
		later(opensABox);
		Thread.sleep(1000);
		for (int type : new int[] { SWT.KeyDown, SWT.KeyUp }) {
			Event key = new Event();
			key.type = type;
			key.keyCode = SWT.CR;
			key.character = SWT.CR;
			Hector.hectorDisplay.post(key);
		}
		Thread.sleep(500);
	}

	/**
	 * Waits until the condition, evaluated on the UI thread, holds.
	 */
	public static void waitFor(final BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + TIMEOUT;
		while (true) {
			boolean done = Hector.hectorDisplay != null && ui(() -> condition.getAsBoolean());
			if (done)
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("Timed out waiting");
			Thread.sleep(100);
		}
	}

	public static Window window(String name) {
		try {
			Method getWindow = WindowsManager.class.getDeclaredMethod("getWindow", String.class);
			getWindow.setAccessible(true);
			return (Window) getWindow.invoke(null, name);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static boolean isShown(String name) {
		return WindowsManager.hasWindow(name) && window(name).isInitialized() && !window(name).isHidden();
	}

	public static Module module(String name) throws Exception {
		return Hector.modulesManager.getModule(name);
	}

	/**
	 * The controls of the class below the control, in creation order.
	 */
	public static <T> List<T> all(Control control, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(control))
			found.add(type.cast(control));
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				found.addAll(all(child, type));
		return found;
	}

	/**
	 * The first button below the control with the given text, or that text and a count in
	 * brackets.
	 */
	public static Button button(Control control, String text) {
		if (control instanceof Button && (((Button) control).getText().equals(text) || ((Button) control).getText().startsWith(text + " (")))
			return (Button) control;
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren()) {
				Button button = button(child, text);
				if (button != null)
					return button;
			}
		return null;
	}

	/**
	 * Chooses the workspace's menu item with the given labels, as a click does.
	 */
	public static void menu(String... labels) {
		Menu menu = window("workspace").getWindowShell().getMenuBar();
		MenuItem found = null;
		for (String label : labels) {
			found = null;
			for (MenuItem item : menu.getItems())
				if (item.getText().replace("&", "").startsWith(label))
					found = item;
			menu = found.getMenu();
		}
		found.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * The WAV files the stand-in sound device wrote, oldest first.
	 */
	public static File[] sounds() {
		return recorded("hector.sound.dir");
	}

	/**
	 * The numbered WAV files of the stand-in folder named by the property, oldest first.
	 */
	public static File[] recorded(String property) {
		File[] files = new File(System.getProperty(property)).listFiles();
		if (files == null)
			return new File[0];
		Arrays.sort(files, (a, b) -> Integer.compare(number(a), number(b)));
		return files;
	}

	private static int number(File sound) {
		return Integer.parseInt(sound.getName().replaceAll("\\D", ""));
	}

	/**
	 * Types in the text zone as its keyboard input does.
	 */
	public static void type(String typed) throws Exception {
		Module textZone = module("textZone");
		run(() -> textZone.getClass().getMethod("write", String.class).invoke(textZone, typed));
	}

	/**
	 * The largest sample of a 16-bit WAV file.
	 */
	public static int peak(File sound) throws IOException {
		byte[] data = Files.readAllBytes(sound.toPath());
		int peak = 0;
		for (int i = 44; i + 1 < data.length; i += 2)
			peak = Math.max(peak, Math.abs((short) ((data[i] & 0xff) | (data[i + 1] << 8))));
		return peak;
	}

	/**
	 * Collects the events of the given type that the sender sends from now on.
	 */
	public static List<EventData> listen(String sender, Class<? extends EventData> type) {
		final List<EventData> received = new CopyOnWriteArrayList<EventData>();
		EventsManager.bindReceiver(sender, new EventAware() {
			public void receiveEvent(String senderName, EventData data) {
				received.add(data);
			}

			public String getActorName() {
				return "test";
			}
		}, type);
		return received;
	}

	/**
	 * Collects from now on the localization keys that are looked up and found in no file.
	 */
	public static List<String> missingKeys() {
		final List<String> missing = new CopyOnWriteArrayList<String>();
		Logger.getRootLogger().addAppender(new AppenderSkeleton() {
			protected void append(LoggingEvent event) {
				String message = String.valueOf(event.getMessage());
				if (message.startsWith("Localization key present neither"))
					missing.add(message.substring(message.indexOf(": ") + 2));
			}

			public void close() {
			}

			public boolean requiresLayout() {
				return false;
			}
		});
		return missing;
	}

	/**
	 * Clicks the mouse button in the middle of the control, through the display's input.
	 */
	public static void click(final Control control, final int button) throws Exception {
		run(() -> {
			Rectangle bounds = control.getDisplay().map(control.getParent(), null, control.getBounds());
			Event move = new Event();
			move.type = SWT.MouseMove;
			move.x = bounds.x + bounds.width / 2;
			move.y = bounds.y + bounds.height / 2;
			control.getDisplay().post(move);
			for (int type : new int[] { SWT.MouseDown, SWT.MouseUp }) {
				Event press = new Event();
				press.type = type;
				press.button = button;
				control.getDisplay().post(press);
			}
		});
	}

	/**
	 * Presses the button as a click does.
	 */
	public static void press(Button button) {
		if ((button.getStyle() & (SWT.CHECK | SWT.RADIO)) != 0)
			button.setSelection(!button.getSelection());
		button.notifyListeners(SWT.Selection, new Event());
	}
}
