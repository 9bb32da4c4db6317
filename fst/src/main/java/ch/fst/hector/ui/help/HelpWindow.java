/*
 * Builds a help browser window with a topic tree on the left and an embedded web browser on the
 * right, fed from localized help directories on disk. Each time the window is shown,
 * resetBrowsingTree clears the tree and rebuilds it: first the Hector subtree, whose root is
 * opened straight away, then one subtree per other module directory. Selecting a tree item goes
 * through browseItem, which loads that item's HelpFile URL into the browser and remembers it as
 * selectedHelpFile, from which getWindowTitle derives the title. A missing language directory
 * raises a HelpException, which stops the rebuild and is shown in an error box.
 */
package ch.fst.hector.ui.help;

import ch.fst.hector.Hector;
import ch.fst.hector.localization.Localizer;
import ch.fst.hector.resource.Resource;
import ch.fst.hector.resource.ResourcesManager;
import ch.fst.hector.ui.UIFactory;
import ch.fst.hector.ui.window.Window;
import ch.fst.hector.ui.window.WindowsManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class HelpWindow extends Window {
	protected static Logger logger = Logger.getLogger(HelpWindow.class);

	/**
	 * Name (from resources).
	 */

	public static String NAME = "help";

	/**
	 * Helpversion location.
	 */

	public static String VERSION_FILE = "version.txt";

	// To be passed to the filters.

	protected static String CVS_DIR = "CVS";

	/**
	 * Helpversion (for the window).
	 */

	public static String helpVersion() {
		// Reads the first line of the version.txt resource under the help name; any IOException is
		// logged and the fixed string "0.0.0" is returned instead.
		Resource versionResource = null;
		try {
			versionResource = new Resource(NAME + "/" + VERSION_FILE);
			BufferedReader br =
				new BufferedReader(
					new InputStreamReader(versionResource.getInputStream()));
			return br.readLine();
		} catch (IOException ioe) {
			logger.warn(ioe);
			return "0.0.0";
		} finally {
			// Runs on both the success and failure paths; the null check covers the case where the
			// Resource constructor itself throws before the variable is set.
			if (versionResource != null) {
				versionResource.release();
			}
		}
	}

	// Widgets.

	Tree browsingTree;
	Browser helpBrowser;

	// State.

	HelpFile selectedHelpFile;

	/**
	 * HelpWindow constructor.
	 */

	public HelpWindow(Display display, Localizer localizer) {
		super(display, localizer, NAME);
	}
	
	/**
	 * @see ch.fst.hector.ui.window.Window#activateWindow()
	 */
	public void activateWindow() {
		// The window cannot shrink below 320x240 and opens at 640x480, centered.
		setMinimumSize(new Point(320, 240));
		setSize(new Point(640, 480));
		center();
	}

	public void constructSpecificMenu() {
	}

	public void constructWindow() {
		windowShell.setLayout(new GridLayout());

		SashForm sash = new SashForm(windowShell, SWT.HORIZONTAL);
		sash.setLayoutData(
			new GridData(
				GridData.FILL_BOTH
					| GridData.HORIZONTAL_ALIGN_FILL
					| GridData.GRAB_HORIZONTAL));
		sash.setLayout(new FillLayout());

		// Relative weights, so the tree gets one third of the width and the browser two thirds.
		int[] weights = { 1, 2 };

		constructBrowsingTree(sash);
		constructHelpBrowser(sash);

		// Applied only after both children exist, because SWT requires the weights array length to
		// match the sash's child count.
		sash.setWeights(weights);
	}

	/**
	 * @see ch.fst.hector.ui.window.Window#desactivateWindow()
	 */
	public void desactivateWindow() {
	}

	/**
	 * @see ch.fst.hector.ui.window.Window#loadWindowDatas()
	 */
	public void loadWindowDatas() {
	}

	/**
	 * @see ch.fst.hector.ui.window.Window#storeWindowDatas()
	 */
	public void storeWindowDatas() {
	}

	/**
	 * @see ch.fst.hector.ui.window.Window#needStorage()
	 */
	public boolean needStorage() {
		return false;
	}

	/**
	 * @see ch.fst.hector.ui.window.Window#windowWasJustShown()
	 */
	public void windowWasJustShown() {
		// Rebuilding on every show picks up the localizer's current language and any help
		// directories added since the last show; layout then accounts for the new tree contents.
		resetBrowsingTree();
		windowShell.layout();
	}

	/**
	 * @see ch.fst.hector.ui.window.Window#windowWasJustHidden()
	 */
	public void windowWasJustHidden() {
	}
	
	public String getWindowTitle() {
		// Once a topic has been browsed, the title follows that topic's localized name; before
		// that, it falls back to the window's own localized name.
		return selectedHelpFile != null ? selectedHelpFile.getLocalizedName() : getLocalizedName();
	}

	/**
	 * Browsing tree creation.
	 */

	private void constructBrowsingTree(SashForm sash) {
		Composite leftArea = new Composite(sash, 16);
		leftArea.setLayout(UIFactory.newGridLayout(1));
		browsingTree =
			new Tree(
				leftArea,
				SWT.V_SCROLL | SWT.BORDER);
		// Every selection, including one made by the user, goes through browseItem, so the
		// browser, the remembered file and the title stay in step.
		browsingTree.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent selectionEvent) {
				browseItem((TreeItem) selectionEvent.item);
			}
		});

		browsingTree.setLayoutData(
			UIFactory.newSpannedFilledGridData(
				1,
				1,
				GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL));

		// The help version from helpVersion is shown as a label beneath the tree.
		UIFactory.newLabel(
			leftArea,
			"Version " + HelpWindow.helpVersion());
	}

	/**
	 * Select and display a TreeItem.
	 */

	void browseItem(TreeItem treeItemToBrowse) {

		// Get local file path for the topic.

		selectedHelpFile = (HelpFile) treeItemToBrowse.getData();

		// The cast relies on setupTreeItem having stored a HelpFile as each item's data; an item
		// without one would fail here.
		String urlToBrowse = selectedHelpFile.getURL();

		// Let the browser do its work.

		helpBrowser.setUrl(urlToBrowse);

		// Sync tree selection.

		browsingTree.setSelection(treeItemToBrowse);

		// Window Title sync.
		
		refreshTitle();

		// Debug

		if (logger.isDebugEnabled()) {
			logger.debug("Browsing: " + urlToBrowse);
		}
	}

	/**
	 * Browser creation.
	 */

	private void constructHelpBrowser(SashForm sash) {
		helpBrowser = new Browser(sash, SWT.NONE);
	}

	/**
	 * Return the help dir.
	 */

	private File getHelpDirectory() {
		// Help lives in a subdirectory, named after this window's internal name, of the
		// application space path.
		return new File(ResourcesManager.getSpacePath(ResourcesManager.APPLICATION_SPACE), getInternalName());
	}

	/**
	 * Reset the browsing tree.
	 */

	private void resetBrowsingTree() {

		// Debug

		if (logger.isDebugEnabled()) {
			logger.debug("Resetting browsing tree...");
		}

		// Remove all items in case we refresh.

		browsingTree.removeAll();

		// Each help directory is expected to hold one subdirectory per language code; this value
		// picks which one is used.
		String language = getLocalizer().getLanguage();
		
		// Hector help subtree

		try {
			// Hector's help is loaded before the modules' help, so a HelpException from it also
			// skips every module subtree.
			loadHectorHelp(language);

			// Modules help subtrees

			loadModulesHelp(language);
		} catch (HelpException he) {
			WindowsManager.displayErrorBox(
					getLocalizer(),
				he);
		}
	}

	/**
	 * Load the Hector help tree.
	 */

	private void loadHectorHelp(String language) throws HelpException {
		// Selecting the returned Hector root right away makes the browser open on Hector's index
		// page after each rebuild.
		browseItem(
			loadHelpSubtree(
				new File(getHelpDirectory(), Hector.NAME),
				language));
	}

	/**
	 * Load the Modules help.
	 */

	private void loadModulesHelp(String language) throws HelpException {
		// Keeps only directories, skipping the Hector directory (already loaded) and any CVS
		// metadata directory.
		File[] mainDirectories = getHelpDirectory().listFiles(new FileFilter() {
			public boolean accept(File fileToCheck) {
				if (fileToCheck.isDirectory()
					&& !fileToCheck.getName().equals(Hector.NAME)
					&& !fileToCheck.getName().equals(CVS_DIR)) {
					return true;
				} else {
					return false;
				}
			}
		});

		// Module roots are appended after the Hector root in the order listFiles returns them; the
		// first module without the current language throws and stops the remaining ones.
		for (int i = 0; i < mainDirectories.length; i++) {
			loadHelpSubtree(mainDirectories[i], language);
		}
	}

	private void setupTreeItem(TreeItem treeItem, File helpFile) {
		// Each item shows the file's localized name and carries the HelpFile itself, which
		// browseItem later reads back.
		HelpFile treeItemHelpFile = new HelpFile(helpFile);

		treeItem.setText(treeItemHelpFile.getLocalizedName());
		treeItem.setData(treeItemHelpFile);
	}

	/**
	 * Generic help subtree loader.
	 */

	private TreeItem loadHelpSubtree(File helpDirectory, String language)
		throws HelpException {

		// Check if directory exists for the current system language.

		File localizedDirectory = new File(helpDirectory, language);

		// For example, with language "de", a module directory foo must contain foo/de; its index
		// file becomes the root, and every other file ending in the help extension becomes a
		// child.
		if (localizedDirectory.exists()) {

			// Create main subtree help node

			TreeItem mainTreeItem = new TreeItem(browsingTree, SWT.NONE);

			setupTreeItem(
				mainTreeItem,
				new File(localizedDirectory, HelpFile.HELP_INDEX));

			// Load additionnal subtree help nodes.

			File[] helpFiles = localizedDirectory.listFiles(new FilenameFilter() {
				// The index is excluded here because it is already the subtree's root item.
				public boolean accept(File directory, String fileName) {
					if (fileName.endsWith(HelpFile.HELP_EXTENSION)
						&& !fileName.equals(HelpFile.HELP_INDEX)) {
						return true;
					} else {
						return false;
					}
				}
			});
			
			// Children are created in listFiles order, with no sorting.
			for (int i = 0; i < helpFiles.length; i++) {
				setupTreeItem(
					new TreeItem(mainTreeItem, SWT.NONE),
					helpFiles[i]);
			}

			// Expand whole tree

			mainTreeItem.setExpanded(true);

			// Display done.

			return mainTreeItem;
		} else {
			// The message names the directory and the language, such as "foo (de)", so the error
			// box shows which translation is missing.
			String message =
				helpDirectory.getName()
					+ " ("
					+ language
					+ ")";

			throw new HelpException(message);
		}
	}
}
