/*
 * A Module that does nothing and answers false or null to every query, standing in for a module
 * that is not loaded. ModulesManager maps each unloaded module name to one shared instance and
 * tests whether a module is loaded by comparing against that instance.
 */
package ch.fst.hector.module;

import ch.fst.hector.config.ModuleConfig;
import ch.fst.hector.event.data.EventData;
import ch.fst.hector.ui.configuration.ConfigurationCenter;
import ch.fst.hector.ui.configuration.ConfigurationTab;
import ch.fst.hector.ui.menu.InternalMenuBar;
import ch.fst.hector.ui.workspace.WorkSpace;

/**
 * A module placeholder used for not dealing with null objects and avoid checking null every time in the code.
 */
public class ModulePlaceHolder extends Module {

	public ModulePlaceHolder() {

		// The placeholder has no file name of its own, so null is passed along with the fixed
		// name.
		super(null, "placeholder");
	}

	@Override
	public boolean isGraphical() {

		return false;
	}

	@Override
	public ModuleConfig newModuleConfig() {

		// Returns null, so a caller asking the placeholder for a configuration gets none.
		return null;
	}

	@Override
	public ConfigurationTab newModuleConfigurationTab(ConfigurationCenter configurationCenter, WorkSpace workSpace) {

		return null;
	}

	@Override
	public void receive(String senderName, EventData data) {

	}

	@Override
	public void loadModuleConfiguration() {

	}

	@Override
	public void storeModuleConfiguration() {

	}

	@Override
	protected void registerModuleEvents() {

	}

	@Override
	protected void registerActions() {

	}

	@Override
	public void populateMenuBar(InternalMenuBar menubar) {

	}
}
