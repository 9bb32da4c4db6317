package ch.fst.hector.ui.configuration;

import ch.fst.hector.config.exceptions.ConfigLoadingException;
import ch.fst.hector.config.exceptions.ConfigStoringException;
import ch.fst.hector.event.EventsManager;
import ch.fst.hector.localization.Localizer;
import ch.fst.hector.module.Module;
import ch.fst.hector.module.ModulesManager;
import ch.fst.hector.ui.UIFactory;
import ch.fst.hector.ui.window.Window;
import ch.fst.hector.ui.window.WindowsManager;
import ch.fst.hector.ui.workspace.WorkSpace;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Widget;

/**
 * Window holding one ConfigurationTab per loaded module. Only the configuration tabs from
 * leftConfigurationTabIndex to rightConfigurationTabIndex are shown in the folder, between a "<"
 * and a ">" tab that scroll the range.
 */
public class ConfigurationCenter extends Window {

	protected static Logger logger = Logger
			.getLogger(ConfigurationCenter.class);

	public static String NAME = "configuration";

	/**
	 * Width in pixels reserved beyond the two arrow tabs when deciding how many tabs fit.
	 */
	public static int BREATH_MARGIN = 50;

	private TabFolder tabsFolder;

	private Menu configTabsMenu;

	private WorkSpace workSpace;

	private ModulesManager modulesManager;

	private LinkedList<ConfigurationTab> configurationTabs;

	private TabItem leftTabItem;

	private TabItem rightTabItem;

	private int extremityTabsWidth;

	private int currentConfigurationTabIndex;

	private int leftConfigurationTabIndex;

	private int rightConfigurationTabIndex;

	/**
	 * Set while tabs are created, disposed or selected by code, so that handleTabSelection does
	 * not take those events as user choices.
	 */
	private boolean ignoreTabSelections = false;

	private boolean scrollToRight;

	/**
	 * needStorage stays true from each load until storeWindowDatas has run.
	 */
	private boolean stored = false;

	/**
	 * Constructor
	 * 
	 * @param hectorDisplay
	 * @param localizer
	 * @param workSpace
	 * @param modulesManager
	 */
	public ConfigurationCenter(Display hectorDisplay, Localizer localizer,
			WorkSpace workSpace, ModulesManager modulesManager) {
		super(hectorDisplay, localizer, NAME);
		this.workSpace = workSpace;
		this.modulesManager = modulesManager;
	}

	/**
	 * Constructs graphical elements in the central window.
	 */
	@Override
	public void constructWindow() {
		setMinimumSize(480, 360);
		setTheBetterBounds(550, 600);

		// Making main window's layout settings
		windowShell.setLayout(UIFactory.newGridLayout(3));
		windowShell.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent ce) {
				handleResize();
			}
		});

		// Construct tab folder and its menu
		constructTabsFolderAndMenu();

		// Constructing configuration tabs
		constructConfigTabs();

		// Making buttons at the bottom of the central frame
		constructButtons(workSpace.getLocalizer());
	}

	protected void handleResize() {
		// Skips resize events that come before the folder has a width, because fitting tabs into 0
		// pixels would show none. A resize always refits from the left end of the range.
		if (tabsFolder != null && tabsFolder.getBounds().width > 0) {
			if (logger.isDebugEnabled())
				logger.debug("Resizing tabs folder...");
			scrollToRight = false;
			refreshTabs();
		}
	}

	@Override
	public void constructSpecificMenu() {
	}

	@Override
	public boolean needStorage() {
		return !stored;
	}

	@Override
	public void activateWindow() {
		workSpace.enableDynamicPositioning();
	}

	@Override
	public void desactivateWindow() {
		Iterator<ConfigurationTab> tabs = configurationTabs.iterator();
		while (tabs.hasNext())
			tabs.next().resetTabUI();
		workSpace.disableDynamicPositioning();
	}

	/**
	 * Measures a throwaway "<" tab and disposes it. The ">" tab is taken to have the same width.
	 */
	private void computeExtremityTabsWidth() {
		TabItem extremityTab = newExtremityTab(true);
		extremityTabsWidth = extremityTab.getBounds().width;
		extremityTab.dispose();
	}

	@Override
	public void loadWindowDatas() {
		if (logger.isDebugEnabled())
			logger.debug("Loading...");
		// The arrow width and each label width must be known before the first refresh fits tabs
		// into the folder.
		computeExtremityTabsWidth();
		refuseTabSelections();
		Iterator<ConfigurationTab> tabs = configurationTabs.iterator();
		while (tabs.hasNext())
			try {
				ConfigurationTab configurationTab = tabs.next();
				configurationTab.loadConfigInTab();
				configurationTab.computeOptimalLabelWidth(tabsFolder);
			} catch (ConfigLoadingException cle) {
				WindowsManager.displayErrorBox(getLocalizer(), cle);
			}
		acceptTabSelections();
		logger.info("Loaded configuration settings.");
		stored = false;
		workSpace.forceRedraw();
	}

	@Override
	public void storeWindowDatas() {
		Iterator<ConfigurationTab> tabs = configurationTabs.iterator();
		while (tabs.hasNext())
			try {
				ConfigurationTab configurationTab = tabs.next();
				configurationTab.storeConfigFromTab();
			} catch (ConfigStoringException cse) {
				WindowsManager.displayErrorBox(getLocalizer(), cse);
			}
		logger.info("Stored configuration settings");
		stored = true;
	}

	/**
	 * Invoked when the window was just shown.
	 */
	@Override
	public void windowWasJustShown() {
		// Shrinking the shell by one pixel fires controlResized, which goes to handleResize and
		// lays the tabs out at the real width. The size is then given back.
		EventsManager.sendSynchronisationEvent(false, false);
		Point currentSize = windowShell.getSize();
		setSize(currentSize.x, currentSize.y - 1);
		setSize(currentSize);
	}

	/**
	 * Invoked when the window was just hided.
	 */
	@Override
	public void windowWasJustHidden() {
		EventsManager.sendSynchronisationEvent(true, false);
	}

	// ---------- Configuration Tabs construction & control ----------

	private void constructTabsFolderAndMenu() {

		// Construction de la zone onglets & menu
		tabsFolder = new TabFolder(windowShell, SWT.NULL);
		// Spans all three grid columns so the three buttons sit on a row below the folder.
		tabsFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true,
				3, 0));
		configTabsMenu = new Menu(windowShell, SWT.POP_UP);
		tabsFolder.setMenu(configTabsMenu);
		tabsFolder.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent me) {
				handleMouseEvent(true, me);
			}

			public void mouseDown(MouseEvent me) {
				handleMouseEvent(false, me);
			}
		});
		tabsFolder.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent se) {
				handleTabSelection(se.item);
			}
		});
	}

	/**
	 * Used to inhibate selection events when the corresponding tab widget is
	 * what we want to see in the user interface.
	 * 
	 */
	public void refuseTabSelections() {
		ignoreTabSelections = true;
	}

	/**
	 * Used to accept selection events on the tabs widget after a call to
	 * refuseTabSelection().
	 * 
	 */
	public void acceptTabSelections() {
		ignoreTabSelections = false;
	}

	private TabItem newExtremityTab(final boolean leftTab) {
		refuseTabSelections();
		TabItem tabItem = new TabItem(tabsFolder, SWT.NULL);
		tabItem.setText(leftTab ? "<" : ">");
		acceptTabSelections();
		return tabItem;
	}

	protected void handleMouseEvent(boolean mouseUp, MouseEvent me) {
		// Only the first mouse button scrolls. Both down and up are passed on, but scrollTabs acts
		// only on mouse up. The hit test measures height from y = 5, not from the item's own y.
		if (me.button == 1)
			if (isInTabLabel(leftTabItem, me.x, me.y, 5))
				scrollTabs(mouseUp, false);
			else if (isInTabLabel(rightTabItem, me.x, me.y, 5))
				scrollTabs(mouseUp, true);
	}

	/**
	 * Edges are inclusive. The vertical range starts at top rather than at bounds.y.
	 */
	private boolean isInTabLabel(TabItem tabItem, int x, int y, int top) {
		Rectangle bounds = tabItem.getBounds();
		if (x >= bounds.x && x <= (bounds.x + bounds.width) && y >= top
				&& y <= (top + bounds.height))
			return true;
		return false;
	}

	/**
	 * Selection events handler. Every selection event involving a standard tab
	 * is integrated into the configurationTabs tab rotation mechanism.
	 * Selection events involving extremity tabs are discarded and the current
	 * tab is selected again.
	 */
	protected void handleTabSelection(Widget item) {
		TabItem currentTabItem = tabsFolder.getSelection()[0];
		if (!ignoreTabSelections)
			if (currentTabItem == leftTabItem || currentTabItem == rightTabItem) {
				selectCurrentTab();
				logger
						.debug("Selection event discarded because extremity tabs involved.");
			} else {
				// Reads the tab back from the data that putInTabItem stored on the item.
				currentConfigurationTabIndex = configurationTabs
						.indexOf((ConfigurationTab) currentTabItem.getData());
				refreshTabsMenu();
				if (logger.isDebugEnabled())
					logger.debug("Selected tab - left: "
							+ leftConfigurationTabIndex + " right: "
							+ rightConfigurationTabIndex + " current: "
							+ currentConfigurationTabIndex);
			}
	}

	/**
	 * Scrolling right moves the right index up by one and refits from the right end. Scrolling
	 * left moves the left index down by one and refits from the left end. Nothing happens at
	 * either end of the list.
	 */
	private void scrollTabs(boolean mouseUp, boolean scrollToRight) {
		if (mouseUp) {
			this.scrollToRight = scrollToRight;
			if (logger.isDebugEnabled())
				logger.debug("Scrolling tabs to "
						+ (this.scrollToRight ? "right" : "left"));
			if (this.scrollToRight && rightConfigurationTabIndex < configurationTabs
					.size() - 1) {
				rightConfigurationTabIndex++;
				refreshTabs();
			} else if (!this.scrollToRight && leftConfigurationTabIndex > 0) {
				leftConfigurationTabIndex--;
				refreshTabs();
			}
		}
	}

	private void constructConfigTabs() {
		if (logger.isDebugEnabled())
			logger.debug("Constructing tabs...");

		// Loading modules that have not been loaded yet
		modulesManager.loadUnloadedModules(workSpace.getLanguage());

		configurationTabs = new LinkedList<ConfigurationTab>();

		// Add tabs for modules
		if (logger.isDebugEnabled())
			logger.debug("Iterating modules.");
		Iterator<Module> modulesIterator = modulesManager.getLoadedModules()
				.iterator();
		while (modulesIterator.hasNext())
			registerTab(modulesIterator.next());

		// The first refresh fits tabs starting from the first module.
		leftConfigurationTabIndex = 0;
		scrollToRight = false;
		if (logger.isDebugEnabled())
			logger.debug("Tabs constructed.");
	}

	/**
	 * Tabs and menu items are added in the same order, so menu item i always stands for
	 * configurationTabs index i.
	 */
	private void registerTab(Configurable configurableObject) {
		ConfigurationTab configurationTab = configurableObject
				.createConfigurationTab(this, workSpace);
		configurationTabs.add(configurationTab);
		MenuItem newMenuItem = new MenuItem(configTabsMenu, SWT.CHECK);
		newMenuItem.setText(configurationTab.getTabName());
		newMenuItem.setData(configurationTab);
		newMenuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent se) {
				showTab((ConfigurationTab) se.widget.getData());
			}
		});
	}

	/**
	 * Returns the index in configuration tabs list of the configuration tab
	 * given. Similar to List indexOf method.
	 * 
	 * @param configurationTab
	 *            the ConfigurationTab which we want to know the index of
	 * @return the index of configurationTab in configuration tabs list
	 */
	public int indexOfTab(ConfigurationTab configurationTab) {
		return configurationTabs.indexOf(configurationTab);
	}

	/**
	 * Places the window on a given tab.
	 * 
	 * @param configurationTab
	 *            the ConfigurationTab to be displayed
	 */
	public void showTab(ConfigurationTab configurationTab) {
		currentConfigurationTabIndex = indexOfTab(configurationTab);
		refreshTabs();
		// The layout gives the new tab items their size; the chosen page is then fitted to the
		// folder's client area.
		windowShell.layout();
		configurationTab.refreshTab();
	}

	/**
	 * Returns true if this ConfigurationTab is the current tab.
	 * 
	 * @param configurationTab
	 *            the configuration tab that is perhaps the current tab
	 * @return true if this ConfigurationTab is the current tab
	 */
	public boolean isCurrentTab(ConfigurationTab configurationTab) {
		if (indexOfTab(configurationTab) == currentConfigurationTabIndex)
			return true;
		return false;
	}

	/**
	 * @return the tabsFolder
	 */
	public TabFolder getTabFolder() {
		return tabsFolder;
	}

	/**
	 * Order matters. Every old item is disposed first. The range is then refitted from the end
	 * opposite the scroll direction. Selection needs the new arrow items, and the menu compares
	 * tab items against them.
	 */
	protected void refreshTabs() {
		freeze();
		resetTabs();
		constructTabs(!scrollToRight);
		selectCurrentTab();
		refreshTabsMenu();
		if (logger.isDebugEnabled())
			logger.debug("Refreshed tabs - left: "
					+ leftConfigurationTabIndex + " right: "
					+ rightConfigurationTabIndex + " current: "
					+ currentConfigurationTabIndex);
		unfreeze();
	}

	private void resetTabs() {
		TabItem[] items = tabsFolder.getItems();
		refuseTabSelections();
		for (int i = 0; i < items.length; i++)
			items[i].dispose();
		acceptTabSelections();
	}

	/**
	 * Fits as many tabs as the width allows, starting from the fixed end. Example: width 500 with
	 * arrows of 20 each leaves 90 used. Starting from index 0 with labels 120, 150, 130 and 100,
	 * the totals are 210, 360 and 490, all below 500, so tabs 0..2 are shown. Adding 590 does not
	 * fit, so filling stops there. It stops at the first tab that does not fit, even if a later
	 * one would. If the first tab is too wide, right ends at left - 1 and no tab is shown.
	 */
	private void evaluateTabsIndexes(boolean fromLeft) {
		int availableWidth = availableWidth();
		int usedWidth = extremityTabsWidth * 2 + BREATH_MARGIN;
		boolean spaceAvailable = true;
		if (fromLeft)
			rightConfigurationTabIndex = leftConfigurationTabIndex - 1;
		else
			leftConfigurationTabIndex = rightConfigurationTabIndex + 1;
		// When fitting from the right, the iterator starts one past the right index, so previous()
		// returns the right tab first.
		ListIterator<ConfigurationTab> tabs = configurationTabs
				.listIterator(fromLeft ? leftConfigurationTabIndex
						: rightConfigurationTabIndex + 1);
		while (spaceAvailable && (fromLeft ? tabs.hasNext() : tabs.hasPrevious())) {
			ConfigurationTab configurationTab = fromLeft ? tabs.next()
					: tabs.previous();
			int tabWidth = configurationTab.getOptimalLabelWidth();
			spaceAvailable = usedWidth + tabWidth < availableWidth;
			if (spaceAvailable) {
				if (fromLeft)
					rightConfigurationTabIndex++;
				else
					leftConfigurationTabIndex--;
				usedWidth += tabWidth;
			}
		}
	}

	/**
	 * Réalise l'affichage des onglets en synchronicité avec les indices des
	 * premier et dernier onglets à afficher. Il peut y avoir moins d'onglets
	 * que l'intervale [indice onglet au plus à gauche ; indice onglet au plus à
	 * droite] pour ne pas occuper tout l'espace avec des onglets ne contenant
	 * qu'une icône de flèche.
	 */
	private void constructTabs(boolean fromLeft) {
		evaluateTabsIndexes(fromLeft);
		// Folder item 0 is "<", configuration tabs take items 1..n, and ">" comes last.
		// selectCurrentTab depends on this +1 offset.
		leftTabItem = newExtremityTab(true);
		for (int i = leftConfigurationTabIndex; i <= rightConfigurationTabIndex; i++)
			// Insert tabs between
			configurationTabs.get(i).insertInTabFolder(tabsFolder);
		rightTabItem = newExtremityTab(false);
	}

	private int availableWidth() {
		return tabsFolder.getBounds().width;
	}

	/**
	 * When the current tab lies outside the shown range, its content is shown inside the arrow tab
	 * on that side. Example: with left = 2 and current = 4, the folder selects item 3.
	 */
	protected void selectCurrentTab() {
		if (currentConfigurationTabIndex < leftConfigurationTabIndex) {
			putTabInExtremity(leftTabItem);
		} else if (currentConfigurationTabIndex > rightConfigurationTabIndex)
			putTabInExtremity(rightTabItem);
		else {
			refuseTabSelections();
			tabsFolder
					.setSelection(currentConfigurationTabIndex
							- leftConfigurationTabIndex + 1);
			acceptTabSelections();
		}
	}

	/**
	 * The arrow item now becomes this tab's item. refreshTabsMenu uses that to leave the tab
	 * unchecked.
	 */
	private void putTabInExtremity(TabItem tabItem) {
		configurationTabs.get(currentConfigurationTabIndex).putInTabItem(
				tabItem);
		refuseTabSelections();
		tabsFolder.setSelection(tabItem);
		acceptTabSelections();
	}

	/**
	 * A menu entry is checked when its tab has a live item of its own, not an arrow. The current
	 * tab's entry is disabled.
	 */
	private void refreshTabsMenu() {
		MenuItem[] tabsMenuItems = configTabsMenu.getItems();
		for (int i = 0; i < tabsMenuItems.length; i++) {
			MenuItem currentMenuItem = tabsMenuItems[i];
			ConfigurationTab configurationTab = (ConfigurationTab) currentMenuItem
					.getData();
			currentMenuItem.setSelection(configurationTab.isShown()
					&& configurationTab.getTabItem() != leftTabItem
					&& configurationTab.getTabItem() != rightTabItem);
			currentMenuItem.setEnabled(i != currentConfigurationTabIndex);
		}
	}

	// ---------- Buttons construction in tabs' windowComposite bottom ----------

	private void constructButtons(Localizer localizer) {

		// Button for reset configuration
		UIFactory.newPushButton(windowShell, UIFactory.buttonName(localizer,
				"configCenter/reset"), new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent se) {
				resetCurrentTab();
			}
		});

		// Cancel button
		Button cancelButton = UIFactory
				.newPushButton(windowShell, UIFactory.buttonName(localizer,
						"configCenter/cancel"), new SelectionAdapter() {
					public void widgetSelected(final SelectionEvent se) {
						WindowsManager.hideWindow(getInternalName(), false,
								false);
					}
				});
		cancelButton.setLayoutData(UIFactory.newAlignedGridData(SWT.RIGHT, 0,
				true, false));

		// Apply button
		UIFactory.newDefaultButton(windowShell, UIFactory.buttonName(localizer,
				"configCenter/apply"), new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent se) {
				WindowsManager.hideWindow(getInternalName(), true, false);
			}
		});
	}

	/**
	 * Resets current tab form content.
	 * 
	 */
	protected void resetCurrentTab() {
		// The configuration is reset only after the user confirms.
		if (WindowsManager.displayQuestionBox(getLocalizer(), "ask_reset", ""))
			configurationTabs.get(currentConfigurationTabIndex).resetConfig();
	}

}
