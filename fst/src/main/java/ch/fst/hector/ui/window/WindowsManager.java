/*
 * Keeps a static registry of windows keyed by internal name, a stack of shown windows in the order
 * they were brought up, and the current front window, and routes every show and hide through them
 * so titles, menu bars and a generated window menu stay in step. Showing may push a window onto
 * the stack; hiding takes it off, hands front status to the new top, and quits the application
 * when popping the top leaves the stack empty. It also opens message boxes, a progress window, and
 * text-entry, font and directory dialogs. Message boxes and text-entry dialogs are parented on the
 * front window's shell once it is initialized. Where a localizer is taken, it falls back from the
 * caller's to the front window's and then to the current profile's.
 */
package ch.fst.hector.ui.window;

import ch.fst.hector.Hector;
import ch.fst.hector.Utils;
import ch.fst.hector.localization.Localizer;
import ch.fst.hector.profile.ProfilesManager;
import ch.fst.hector.ui.UIFactory;
import ch.fst.hector.ui.menu.InternalMenuItem;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class WindowsManager
{
    static Logger logger = Logger.getLogger(WindowsManager.class);

    protected static final int ERROR_MESSAGE = 1;
    protected static final int QUESTION_MESSAGE = 2;
    protected static final int INFORMATION_MESSAGE = 3;

    /**
     * Registry by internal name; registering a name that is already present hides and finishes the
     * old window first.
     */
    private static Hashtable<String, Window> windows = new Hashtable<String, Window>();
    /**
     * stackWindow keeps each window here at most once by moving it to the top; the top is the
     * window whose hiding can end the application.
     */
    private static Stack<Window> windowsStack = new Stack<Window>();
    /**
     * Last window made front through setFrontMost, or the new stack top (or null) after the front
     * window is hidden; it drives dialog parents, the fallback localizer and window-related
     * message keys.
     */
    private static Window frontWindow = null;

    /**
     * Built lazily by getWindowMenu and replaced on every refreshMenuBars call.
     */
    private static InternalMenuItem windowMenuRootItem;

    /**
     * Removing before pushing moves an already stacked window to the top instead of adding a
     * second entry.
     */
    private static void stackWindow(Window window)
    {
        if (windowsStack.contains(window))
        {
            windowsStack.remove(window);
        }
        windowsStack.push(window);
    }

    /**
     * A window not in the stack is left alone; only popping the top down to an empty stack quits
     * the application.
     */
    private static void unstackWindowIfNeeded(Window window)
    {
        if (windowsStack.size() > 0)
        {
            if (windowsStack.peek() == window)
            {
                windowsStack.pop();
                if (windowsStack.size() == 0)
                {
                    Hector.quit();
                }
            } else if (windowsStack.contains(window))
            {
                windowsStack.remove(window);
                // The stack cannot be empty here: the removed window was in it but not on top, so
                // at least one other entry remains.
                if (windowsStack.peek().isHidden())
                {
                    // Passing false re-shows the uncovered top without reordering the stack.
                    showWindow(windowsStack.peek(), false);
                }
            }

        }
    }

    /**
     * Only the stack is cleared; the registry and the front window stay as they are.
     */
    public static void resetStack()
    {
        if (logger.isDebugEnabled()) logger.debug("Resetting stack.");
        windowsStack.clear();
    }

    /**
     * The window saves and hides itself first, then leaves the stack (which may re-show another
     * window or quit), and only then is the front window reassigned and titles and menus refreshed
     * before the hidden hook runs.
     */
    private static void hideWindow(Window windowToHide, boolean saving, boolean askSaving)
    {
        windowToHide.askForSaveAndHide(saving, askSaving);
        unstackWindowIfNeeded(windowToHide);

        if (logger.isDebugEnabled())
        {
            logger.debug("Stack: " + windowsStack);
            logger.debug("Frontmost: " + frontWindow);
            logger.debug("All: " + windows);
        }

        if (frontWindow == windowToHide)
        {
            if (windowsStack.size() > 0)
            {
                frontWindow = windowsStack.peek();
            } else
            {
                frontWindow = null;
            }
        }

        if (frontWindow != null)
        {
            frontWindow.refreshTitle();
        }
        refreshMenuBars();

        windowToHide.windowWasJustHidden();
    }

    /**
     * The previous window under the same name is hidden with a save prompt if visible, then
     * finished, before being replaced.
     */
    public static void registerWindow(Window window)
    {
        String windowName = window.getInternalName();
        unregisterWindow(windowName);
        windows.put(windowName, window);
    }

    /**
     * Pushes directly without stackWindow's reordering, and does not show the window.
     */
    public static void registerAndStackWindow(Window window)
    {
        registerWindow(window);
        windowsStack.push(window);
    }

    /**
     * Unknown names do nothing.
     */
    public static void unregisterWindow(String windowName)
    {
        Window unregisteredWindow = windows.remove(windowName);
        if (unregisteredWindow != null)
        {
            if (!unregisteredWindow.isHidden()) hideWindow(unregisteredWindow, true, true);
            unregisteredWindow.finish();
        }
    }

    public static boolean hasWindow(String name)
    {
        return windows.containsKey(name);
    }

    /**
     * An unknown name is logged as an error by getWindow and otherwise ignored.
     */
    public static void showWindow(String name, boolean stackWindow)
    {
        Window window = getWindow(name);
        if (window != null)
        {
            showWindow(window, stackWindow);
        }
    }

    /**
     * Only a hidden window is shown and, if asked, stacked; title, menus, front status and the
     * shown hook are refreshed even when it was already visible, with a wait cursor meanwhile.
     */
    private static void showWindow(Window windowToShow, boolean stackWindow)
    {
        Hector.setCursorWaiting();
        if (windowToShow.isHidden())
        {
            windowToShow.show();
            if (stackWindow)
            {
                stackWindow(windowToShow);
            }
        }

        windowToShow.refreshTitle();
        refreshMenuBars();
        setFrontMost(windowToShow);
        windowToShow.windowWasJustShown();
        Hector.resetCursor();
    }

    /**
     * Rebuilds the window menu, then has each visible registered window refresh its own menu bar.
     */
    public static void refreshMenuBars()
    {
        refreshWindowMenu();

        Enumeration<String> windowsNames = windows.keys();
        // finds the visible window in the hash of windows
        while (windowsNames.hasMoreElements())
        {
            Window currentWindow = windows.get(windowsNames.nextElement());
            if (!currentWindow.isHidden()) currentWindow.refreshMenuBar();
        }
    }

    public static InternalMenuItem getWindowMenu()
    {
        if (windowMenuRootItem == null) refreshWindowMenu();

        return windowMenuRootItem;
    }

    /**
     * Items follow the Hashtable's enumeration order: the first visible window becomes the first
     * child of "/window" and each later one its next sibling, so three visible windows get
     * shortcuts '1', '2' and '3'.
     */
    private static void refreshWindowMenu()
    {
        windowMenuRootItem = new InternalMenuItem("/window");
        InternalMenuItem crtMenuItem = null;
        // The shortcuts start at '1' and increase by one for each visible window added to the menu.
        int counter = '1';

        Enumeration<String> windowsNames = windows.keys();
        // finds the visible window in the hash of windows
        while (windowsNames.hasMoreElements())
        {
            Window currentWindow = windows.get(windowsNames.nextElement());
            if (!currentWindow.isHidden())
            {
                String windowName = currentWindow.getInternalName();

                if (crtMenuItem != null)
                {
                    crtMenuItem = crtMenuItem.createNext(currentWindow.getInternalName(), currentWindow.getLocalizedName(), counter);
                } else
                {
                    crtMenuItem = windowMenuRootItem.createFirstChild(currentWindow.getInternalName(), currentWindow.getLocalizedName(),
                            counter);
                }

                // Selecting the item shows that window by name without stacking it.
                crtMenuItem.setAction(newShowWindowAction(windowName));
                counter++;
            }
        }
    }

    /**
     * Returns null for an unknown name after logging an error.
     */
    private static Window getWindow(String name)
    {
        if (hasWindow(name))
        {
            return windows.get(name);
        } else
        {
            logger.error("No window with name '" + name + "' currently exists!");
            return null;
        }
    }

    /**
     * A null window is ignored, so setFrontMost with an unknown name only logs.
     */
    private static void setFrontMost(Window window)
    {
        if (window != null)
        {
            window.setFrontMost();
            frontWindow = window;
        }
    }

    public static void setFrontMost(String name)
    {
        setFrontMost(getWindow(name));
    }

    /**
     * Centres a size over the front window, or over the whole display when there is none; e.g.
     * front at (100,50) sized 800x600 and a 200x100 dialog give (100+600/2, 50+500/2) = (400,300).
     * A size larger than the reference gives offsets left of or above it.
     */
    public static Point frontMostCentered(Point windowSize)
    {
        Point referenceLocation = frontWindow != null ? frontWindow.getWindowShell().getLocation() : new Point(0, 0);
        int referenceWidth = frontWindow != null ? frontWindow.getWidth() : Hector.hectorDisplay.getBounds().width;
        int referenceHeight = frontWindow != null ? frontWindow.getHeight() : Hector.hectorDisplay.getBounds().height;

        int left = referenceLocation.x + (referenceWidth - windowSize.x) / 2;
        int top = referenceLocation.y + (referenceHeight - windowSize.y) / 2;

        return new Point(left, top);
    }

    /**
     * Unknown names are ignored without logging.
     */
    public static void hideWindow(String name, boolean saving, boolean askSaving)
    {
        if (hasWindow(name))
        {
            hideWindow(windows.get(name), saving, askSaving);
        }
    }

    /**
     * True only when the window needs storage and the user answers Yes; making it front first
     * makes the window-related key resolve under its own name, e.g. questions/<name>/ask_saving.
     */
    public static boolean askForSave(Window window)
    {
        if (window.needStorage())
        {
            setFrontMost(window);
            return displayQuestionBox(window.getLocalizer(), "ask_saving", "");
        } else
        {
            return false;
        }
    }

    /**
     * Builds the key from class names: a FooLoadException extending FooException gives type "Foo"
     * and name "Load", so the text comes from errors/Foo/Load with the exception message as
     * parameter.
     */
    public static void displayErrorBox(Localizer localizer, Throwable throwable)
    {
        Utils.logError(logger, throwable);
        String exceptionType = throwable.getClass().getSuperclass().getSimpleName().replace("Exception", "");
        String exceptionName = throwable.getClass().getSimpleName().replace("Exception", "").replace(exceptionType, "");
        displayMessageBox(localizer, ERROR_MESSAGE, exceptionType + "/" + exceptionName, throwable.getMessage(), false);
    }

    /**
     * Window-related: the key is looked up under the front window's internal name.
     */
    public static boolean displayQuestionBox(Localizer localizer, String key, String param)
    {
        return displayMessageBox(localizer, QUESTION_MESSAGE, key, param, true);
    }

    /**
     * Not window-related: the key is looked up directly under the questions node.
     */
    public static boolean displayModuleQuestionBox(Localizer moduleLocalizer, String key, String param)
    {
        return displayMessageBox(moduleLocalizer, QUESTION_MESSAGE, key, param, false);
    }

    public static void displayInformationBox(Localizer localizer, String key, String param)
    {
        displayMessageBox(localizer, INFORMATION_MESSAGE, key, param, true);
    }

    public static void displayModuleInformationBox(Localizer moduleLocalizer, String key, String param)
    {
        displayMessageBox(moduleLocalizer, INFORMATION_MESSAGE, key, param, false);
    }

    /**
     * Returns true only when the pressed button is the type's default: Yes for questions, OK for
     * errors and information.
     */
    private static boolean displayMessageBox(Localizer localizer, int type, String key, String param, boolean windowRelated)
    {
        Shell boxShell = (frontWindow != null) && frontWindow.isInitialized() ? frontWindow.getWindowShell() : new Shell();
        MessageBox messageBox = new MessageBox(boxShell, getTypeIcon(type) | getTypeButtons(type));
        messageBox.setText(getTitle(effectiveLocalizer(localizer), type));
        messageBox.setMessage(getMessage(effectiveLocalizer(localizer), type, key, param, windowRelated));
        int response = messageBox.open();
        if (response == getTypeDefaultButton(type))
        {
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Only resolves the localizer; the ProgressWindow constructor does the rest.
     */
    public static ProgressWindow displayProgressWindow(Localizer localizer, String defaultKey)
    {
        return new ProgressWindow(effectiveLocalizer(localizer), defaultKey);
    }

    /**
     * Returns whatever the dialog's open returns for the entered text.
     */
    public static String displayTextEntryDialog(Localizer localizer, String messageKey, String labelKey, boolean isPassword)
    {
        Shell dialogShell = (frontWindow != null) && frontWindow.isInitialized() ? frontWindow.getWindowShell() : new Shell();
        TextEntryDialog textEntryDialog = new TextEntryDialog(dialogShell, effectiveLocalizer(localizer), messageKey, labelKey, isPassword);
        return textEntryDialog.open();
    }

    /**
     * The font chooser is registered once and reused, shown without being stacked, and its choice
     * is returned.
     */
    public static FontData displayFontChooser(FontData currentFontData)
    {
        if (!WindowsManager.hasWindow(FontChooser.NAME))
            WindowsManager.registerWindow(new FontChooser(Hector.hectorDisplay, effectiveLocalizer(null)));
        FontChooser fontChooser = (FontChooser) WindowsManager.getWindow(FontChooser.NAME);
        WindowsManager.showWindow(fontChooser, false);
        return fontChooser.choose(currentFontData);
    }

    /**
     * Precedence: explicit localizer, then the front window's, then the current profile's.
     */
    private static Localizer effectiveLocalizer(Localizer localizer)
    {
        return (localizer != null) ? localizer
                : (frontWindow != null) ? frontWindow.getLocalizer() : ProfilesManager.getCurrentLocalizer();
    }

    public static String getStack()
    {
        return windowsStack.toString() + " frontmost: " + (frontWindow != null ? frontWindow.getInternalName() : "<none>");
    }

    /**
     * Each visible window is hidden with a save prompt before being finished, so this can reach
     * the quit path once the stack empties.
     */
    public static void unregisterAllWindows()
    {
        Enumeration<String> windowsNames = windows.keys();
        while (windowsNames.hasMoreElements())
        {
            unregisterWindow(windowsNames.nextElement());
        }
    }

    /**
     * Reads "<node>/title", e.g. "errors/title".
     */
    private static String getTitle(Localizer localizer, int type)
    {
        return localizer.get(getTypeNodeName(type) + "/title");
    }

    /**
     * A null param becomes empty; e.g. a question for front window "editor" with key "ask_saving"
     * reads questions/editor/ask_saving, while a window-related call with no front window returns
     * the parameter alone, untranslated.
     */
    public static String getMessage(Localizer localizer, int type, String key, String param, boolean windowRelated)
    {
        String parameter = param == null ? "" : param;
        if (frontWindow == null && windowRelated)
        {
            return parameter;
        } else
        {
            String localizerKey = getTypeNodeName(type) + (windowRelated ? "/" + frontWindow.getInternalName() : "") + "/" + key;
            return UIFactory.parametrized(localizer.get(localizerKey), parameter);
        }
    }

    /**
     * Any other type gives an empty node, so keys then start with "/".
     */
    private static String getTypeNodeName(int type)
    {
        switch (type)
        {
            case WindowsManager.ERROR_MESSAGE:
                return "errors";
            case WindowsManager.QUESTION_MESSAGE:
                return "questions";
            case WindowsManager.INFORMATION_MESSAGE:
                return "informations";
            default:
                return "";
        }
    }

    /**
     * Icon style bit for each message type; any other type adds no icon.
     */
    private static int getTypeIcon(int type)
    {
        switch (type)
        {
            case WindowsManager.ERROR_MESSAGE:
                return SWT.ICON_ERROR;
            case WindowsManager.QUESTION_MESSAGE:
                return SWT.ICON_QUESTION;
            case WindowsManager.INFORMATION_MESSAGE:
                return SWT.ICON_INFORMATION;
            default:
                return 0;
        }
    }

    /**
     * Questions get Yes and No; errors and information get only OK.
     */
    private static int getTypeButtons(int type)
    {
        switch (type)
        {
            case WindowsManager.ERROR_MESSAGE:
                return SWT.OK;
            case WindowsManager.QUESTION_MESSAGE:
                return SWT.YES | SWT.NO;
            case WindowsManager.INFORMATION_MESSAGE:
                return SWT.OK;
            default:
                return 0;
        }
    }

    /**
     * The button that makes displayMessageBox return true.
     */
    private static int getTypeDefaultButton(int type)
    {
        switch (type)
        {
            case WindowsManager.ERROR_MESSAGE:
                return SWT.OK;
            case WindowsManager.QUESTION_MESSAGE:
                return SWT.YES;
            case WindowsManager.INFORMATION_MESSAGE:
                return SWT.OK;
            default:
                return 0;
        }
    }

    // TODO - to be improved to use Localizer!
    public static String chooseDirectory(Window window, String message)
    {
        // Uses the given window's shell directly and shows the message unlocalized; returns the
        // chosen path, or null if cancelled.
        DirectoryDialog directoryDialog = new DirectoryDialog(window.windowShell);
        directoryDialog.setMessage(message);

        return directoryDialog.open();
    }

    /**
     * Each call captures its own window name, so every window menu item shows its own window,
     * unstacked.
     */
    public static SelectionListener newShowWindowAction(final String windowName)
    {
        return new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent selectionEvent)
            {
                WindowsManager.showWindow(windowName, false);
            }
        };
    }
}
