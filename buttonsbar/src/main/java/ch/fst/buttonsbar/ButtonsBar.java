package ch.fst.buttonsbar;

import ch.fst.buttonsbar.exceptions.DuplicateButtonException;
import ch.fst.buttonsbar.exceptions.EmptyButtonException;
import ch.fst.hector.config.exceptions.ConfigLoadingException;
import ch.fst.hector.config.exceptions.ConfigStoringException;
import ch.fst.hector.config.exceptions.UnknownNodeException;
import ch.fst.hector.event.EventsManager;
import ch.fst.hector.event.data.ContactorData;
import ch.fst.hector.event.data.EventData;
import ch.fst.hector.event.data.SynchronisationData;
import ch.fst.hector.module.ScannableGraphicalModule;
import ch.fst.hector.ui.UIFactory;
import ch.fst.hector.ui.configuration.ConfigurationCenter;
import ch.fst.hector.ui.configuration.ConfigurationTab;
import ch.fst.hector.ui.menu.InternalMenuBar;
import ch.fst.hector.ui.scan.Block;
import ch.fst.hector.ui.scan.Item;
import ch.fst.hector.ui.scan.Line;
import ch.fst.hector.ui.scan.Topology;
import ch.fst.hector.ui.workspace.WorkSpace;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A bar of buttons, each sending a public action of the modules. The buttons are the "button"
 * nodes of the configuration, rebuilt whenever the configuration is loaded.
 */
public class ButtonsBar extends ScannableGraphicalModule<BarButton> {
	static Logger logger = Logger.getLogger(ButtonsBar.class);

	/**
	 * Spacing between buttons, as a part of a button's size
	 */
	static float GUTTER = 0.1f;

	/**
	 * Buttons bar shape
	 */
	private boolean horizontal;

	/**
	 * Whether the buttons are being edited from the configuration tab
	 */
	private boolean buttonsEditing;

	public ButtonsBar(String moduleFileName, String language) {
		super(moduleFileName, language);
	}

	/*
	 * --------------- Configuration management --------------
	 */

	public BBConfig newModuleConfig() throws ConfigLoadingException {
		return new BBConfig(getInternalName());
	}

	public ConfigurationTab newModuleConfigurationTab(ConfigurationCenter configurationCenter, WorkSpace workSpace) {
		return new BBConfigurationTab(this, configurationCenter, getLocalizer(), workSpace);
	}

	public BBConfig getConfiguration() {
		return (BBConfig) super.getConfiguration();
	}

	public void loadGraphicalModuleConfiguration() throws ConfigLoadingException {
		horizontal = getConfiguration().getButtonsOrientation();
		// Colors and buttons need the composite, so they are only reloaded once it exists.
		if (composite != null && !composite.isDisposed()) {
			loadColors();
			loadButtons();
		}
	}

	public void storeGraphicalModuleConfiguration() throws ConfigStoringException {
		getConfiguration().setButtonsOrientation(horizontal);
		getConfiguration().setButtonsColor(BBConfig.upStateNodeName, UIFactory.color2Web(upStateColor));
		getConfiguration().setButtonsColor(BBConfig.downStateNodeName, UIFactory.color2Web(downStateColor));
	}

	private void loadColors() {
		// Set without redrawing: the module may not have its positions yet.
		if (upStateColor != null)
			upStateColor.dispose();
		upStateColor = UIFactory.web2Color(composite.getDisplay(), getConfiguration().getButtonsColor(BBConfig.upStateNodeName));
		if (downStateColor != null)
			downStateColor.dispose();
		downStateColor = UIFactory.web2Color(composite.getDisplay(), getConfiguration().getButtonsColor(BBConfig.downStateNodeName));
	}

	/**
	 * Rebuilds the buttons from the configuration's button nodes, in their order.
	 */
	private void loadButtons() {
		for (BarButton button : items)
			button.unbuild();
		items.clear();
		NodeList buttonNodes = getConfiguration().getButtons();
		for (int i = 0; i < buttonNodes.getLength(); i++)
			items.add(new BarButton(this, (Element) buttonNodes.item(i), i));
	}

	/*
	 * --------------- UI management --------------
	 */

	public void buildModuleUI() {
		super.buildModuleUI();
		loadColors();
		loadButtons();
	}

	/*
	 * --------------- Events management --------------
	 */

	public void receive(String senderName, EventData data) {
		if (data instanceof SynchronisationData) {
			setChildrenVisibility(((SynchronisationData) data).getState());
			setItemsDisabled(false);
		} else if (data instanceof ContactorData) {
			updateItemsDisabled((ContactorData) data);
		}
	}

	protected void registerModuleEvents() {
		EventsManager.bindReceiver("triggersManager", this, ContactorData.class);
	}

	protected void registerActions() {
	}

	public void populateMenuBar(InternalMenuBar menubar) {
	}

	/*
	 * --------------- Scannable support --------------
	 */

	public Block getScanningBlock(Topology hectorTopology, int mode) {
		// One scannable line holding every button.
		Block scanningBlock = new Block(hectorTopology, this);
		Line scanningLine = new Line(scanningBlock);
		for (BarButton button : items)
			scanningLine.addScannableItem(new Item(scanningLine, button));
		scanningBlock.addScannableItem(scanningLine);
		return scanningBlock;
	}

	/*
	 * --------------- Buttons management --------------
	 */

	public boolean getOrientation() {
		return horizontal;
	}

	public void setOrientation(boolean horizontal) {
		this.horizontal = horizontal;
	}

	public boolean isButtonsEditing() {
		return buttonsEditing;
	}

	/**
	 * While the buttons are edited, they are shown and take the clicks instead of the module's
	 * positioning.
	 */
	public void setButtonsEditing(boolean buttonsEditing) {
		if (this.buttonsEditing != buttonsEditing) {
			this.buttonsEditing = buttonsEditing;
			if (buttonsEditing)
				disableDynamicPositioning();
			else
				enableDynamicPositioning();
		}
	}

	public boolean hasButton(String action) {
		try {
			getConfiguration().getPositionableItem(action);
			return true;
		} catch (UnknownNodeException une) {
			return false;
		}
	}

	/**
	 * Adds a button for the action and makes it the one edited in the configuration tab.
	 */
	public void addButton(String action) throws DuplicateButtonException, EmptyButtonException {
		if (hasButton(action))
			throw new DuplicateButtonException(action);
		if (action.length() == 0)
			throw new EmptyButtonException("");
		BarButton button = new BarButton(this, (Element) getConfiguration().createButton(action), items.size());
		items.add(button);
		button.getComposite().setVisible(true);
		((BBConfigurationTab) getConfigurationTab()).setEditedButton(button);
	}

	public void removeButton(BarButton button) {
		getConfiguration().removeItem(button.getButtonNode());
		button.unbuild();
		items.remove(button);
		for (int i = 0; i < items.size(); i++)
			items.get(i).setPosition(i);
		redrawModule();
	}

	/**
	 * A button's size along the bar: the bar is shared by the buttons and the gutters between
	 * them.
	 */
	int getButtonsSize() {
		int total = horizontal ? getWidth() : getHeight();
		int count = Math.max(items.size(), 1);
		return (int) (total / (count + GUTTER * (count - 1)));
	}
}
