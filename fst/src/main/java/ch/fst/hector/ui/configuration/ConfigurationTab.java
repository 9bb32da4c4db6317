package ch.fst.hector.ui.configuration;

import ch.fst.hector.config.exceptions.ConfigLoadingException;
import ch.fst.hector.config.exceptions.ConfigStoringException;
import ch.fst.hector.localization.Localizer;
import ch.fst.hector.localization.NamedEntity;
import ch.fst.hector.ui.window.WindowsManager;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * Base for one module's tab. Its composite lives as long as the window, while TabItems are created
 * and disposed on every refresh and the composite is attached to each new one.
 */
public abstract class ConfigurationTab extends NamedEntity {

	protected static Logger logger = Logger.getLogger(ConfigurationTab.class);

	protected Configurable configuredObject;

	protected ConfigurationCenter configurationCenter;

	protected Composite tabComposite;

	private TabItem tabItem;

	private int optimalLabelWidth;

	private GridLayout tabLayout = new GridLayout();

	/**
	 * Constructs a new configuration tab for the configured object. It creates
	 * the tab's composite inside the configuration center's tab folder.
	 * 
	 * @param configuredObject
	 * @param configurationCenter
	 * @param localizer
	 */
	public ConfigurationTab(Configurable configuredObject,
			ConfigurationCenter configurationCenter, Localizer localizer) {
		// The name is the configured object's internal name plus "Tab". The cast requires every
		// Configurable passed here to be a NamedEntity.
		super(((NamedEntity) configuredObject).getInternalName() + "Tab",
				localizer);
		setConfiguredObject(configuredObject);
		setLocalizer(localizer);
		this.configurationCenter = configurationCenter;

		// The composite belongs to the folder before any TabItem exists, so any item can later
		// show it.
		tabComposite = new Composite(this.configurationCenter.getTabFolder(),
				SWT.NONE);
		tabComposite.setLayout(tabLayout);
	}

	/**
	 * This method has to construct tab's content as widgets and events handling
	 * specially for the module configured (Override it).
	 * 
	 */
	protected abstract void constructTab();

	public abstract void loadConfigInTab() throws ConfigLoadingException;

	public abstract void storeConfigFromTab() throws ConfigStoringException;

	public abstract Configurable getConfiguredObject();

	public abstract void resetTabUI();

	/**
	 * @see ch.fst.hector.localization.NamedEntity#getLocalizationXPath()
	 */
	@Override
	public String getLocalizationXPath() {
		return "ui/configTabName";
	}

	/**
	 * Returns true if the configuration of the configured object is stored.
	 * 
	 * @return stored
	 */
	public boolean isStored() {
		return getConfiguredObject().getConfiguration().isStored();
	}

	/**
	 * Adds this ConfigurationTab to the configuration tab folder.
	 * 
	 * @param tabFolder
	 *            the tabFolder in which this ConfigurationTab will be inserted
	 *            as a TabItem
	 */
	public void insertInTabFolder(TabFolder tabFolder) {
		putInTabItem(new TabItem(tabFolder, SWT.NONE));
		tabItem.setText(getTabName());
	}

	/**
	 * Makes this ConfigurationTab occupy an already created TabItem.
	 * 
	 * @param tabItem
	 *            the TabItem that will show this ConfigurationTab
	 */
	public void putInTabItem(TabItem tabItem) {
		this.tabItem = tabItem;
		if (this.tabItem.getControl() != tabComposite)
			this.tabItem.setControl(tabComposite);
		// ConfigurationCenter reads this back to find which tab an item shows.
		this.tabItem.setData(this);
	}

	/**
	 * Compute optimal label width for this configuration tab, not taking
	 * configuration center's breath margin into account.
	 * 
	 * @param tabFolder
	 *            the TabFolder in which we want to insert this
	 *            ConfigurationTab
	 */
	public void computeOptimalLabelWidth(TabFolder tabFolder) {
		// Measured only once. A result of 0 means it is measured again on the next load. The
		// temporary item leaves tabItem pointing at a disposed item, so isShown is false
		// afterwards. Selections are refused meanwhile.
		if (optimalLabelWidth == 0) {
            configurationCenter.refuseTabSelections();
            tabItem = new TabItem(tabFolder, SWT.NONE, 0);
            tabItem.setText(getTabName());
            optimalLabelWidth = tabItem.getBounds().width;
            tabItem.dispose();
            configurationCenter.acceptTabSelections();
		}
	}

	/**
	 * Returns the computed optimal label width. If not computed so far, returns
	 * 0.
	 * 
	 * @return the computed optimal label width
	 */
	public int getOptimalLabelWidth() {
		return optimalLabelWidth;
	}

	/**
	 * Returns -1 when the tab has no live item.
	 */
	public int getLabelWidth() {
		return tabItem != null && !tabItem.isDisposed() ? tabItem.getBounds().width
				: -1;
	}

	/**
	 * Makes the configuration center show this tab if it is not the current
	 * tab.
	 * 
	 */
	public void showTab() {
		if (!configurationCenter.isCurrentTab(this))
			configurationCenter.showTab(this);
	}

	public TabItem getTabItem() {
		return tabItem;
	}

	public boolean isShown() {
		if (tabItem != null && !tabItem.isDisposed())
			return true;
		return false;
	}

	public void setNotShown() {
		tabItem = null;
	}

	public String getTabName() {
		return getLocalizedName();
	}

	public void setConfiguredObject(Configurable object) {
		this.configuredObject = object;
	}

	public void refreshTab() {
		if (isShown()) {
			configurationCenter.freeze();
			tabComposite.pack();
			// Resizes the composite to the folder's client area, under freeze so that intermediate
			// states are not drawn.
			tabComposite.setBounds(tabItem.getParent().getClientArea());
			configurationCenter.unfreeze();
		}
	}

	/**
	 * Resets configuration of the configured module.
	 * 
	 */
	protected void resetConfig() {
		// clear runs before reload, so a failing reload leaves the configuration cleared and
		// reports the error.
		getConfiguredObject().getConfiguration().clear();
		try {
			getConfiguredObject().getConfiguration().reload();
			loadConfigInTab();
		} catch (ConfigLoadingException cle) {
			WindowsManager.displayErrorBox(getLocalizer(), cle);
		}
	}

}
