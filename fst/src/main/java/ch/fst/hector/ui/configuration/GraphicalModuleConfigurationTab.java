/*
 * Adapts the module configuration tab to graphical modules: it returns the configured object as a
 * GraphicalModule and adds a button to the module info group that brings the module to the front,
 * but only while the module is active.
 */
package ch.fst.hector.ui.configuration;

import ch.fst.hector.localization.Localizer;
import ch.fst.hector.module.GraphicalModule;
import ch.fst.hector.ui.UIFactory;
import ch.fst.hector.ui.workspace.WorkSpace;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

public abstract class GraphicalModuleConfigurationTab extends ModuleConfigurationTab {

	public GraphicalModuleConfigurationTab(GraphicalModule configuredModule,
			ConfigurationCenter configurationCenter,
			Localizer localizer, WorkSpace workSpace) {
		super(configuredModule, configurationCenter, localizer, workSpace);
	}
	
	@Override
	public GraphicalModule getConfiguredObject() {
		// The cast holds as long as configuredObject is still the GraphicalModule given to the
		// constructor.
		return (GraphicalModule) configuredObject;
	}

	/**
	 * Builds the module info group and adds a button bringing the module to
	 * the front.
	 */
	@Override
	protected void buildModuleInfoGroup() {
		// The parent's content comes first, so the button is added after it in the group.
		super.buildModuleInfoGroup();
		Button frontmostButton = UIFactory.newPushButton(moduleInfoGroup, UIFactory.buttonName(
				hectorLocalizer(), "frontmost"), new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent se) {
				setFrontMost();
			}
		});
		frontmostButton.setLayoutData(UIFactory.newCenteredGridData(2));
	}
	
	protected void setFrontMost () {
		// When the module is inactive, clicking the button does nothing.
		if (getConfiguredObject().isActive())
			getConfiguredObject().setFrontmost();
	}
}
