package ch.fst.hector.ui.configuration;

import ch.fst.hector.Hector;
import ch.fst.hector.Utils;
import ch.fst.hector.config.exceptions.ConfigLoadingException;
import ch.fst.hector.config.exceptions.ConfigStoringException;
import ch.fst.hector.localization.Localizer;
import ch.fst.hector.module.GraphicalModule;
import ch.fst.hector.module.Module;
import ch.fst.hector.module.exceptions.ModuleActivationException;
import ch.fst.hector.resource.Resource;
import ch.fst.hector.ui.UIFactory;
import ch.fst.hector.ui.window.WindowsManager;
import ch.fst.hector.ui.workspace.WorkSpace;

import java.io.IOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;

/**
 * Configuration tab in two parts: an info group with the module description and an enable
 * checkbox, which always stays enabled, and a module-specific composite that is enabled only while
 * the module is active.
 */
public abstract class ModuleConfigurationTab extends ConfigurationTab {

	protected WorkSpace workSpace;
	private Composite moduleConfigurationComposite;
	protected Group moduleInfoGroup;
	private Button activationButton;

	public ModuleConfigurationTab(Module configuredModule, ConfigurationCenter configurationCenter, Localizer localizer, WorkSpace workSpace) {
		super(configuredModule, configurationCenter, localizer);
		this.workSpace = workSpace;
		// Runs from the super constructor chain's caller, so subclass field initializers have not
		// run yet when constructModuleTab is called.
		constructTab();
	}

	protected abstract void constructModuleTab(Composite parent);

	protected abstract void loadModuleConfigInTab() throws ConfigLoadingException;

	protected abstract void storeModuleConfigFromTab() throws ConfigStoringException;

	@Override
	protected void constructTab() {

		// Module name
		buildModuleInfoGroup();

		// As the module configuration composite will be activated, it must be
		// separated from the common part, which is always active
		moduleConfigurationComposite = new Composite(tabComposite, SWT.NONE);
		moduleConfigurationComposite.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_CENTER));
		constructModuleTab(moduleConfigurationComposite);

	}

	@Override
	public Module getConfiguredObject() {
		return (Module) configuredObject;
	}

	@Override
	public final void loadConfigInTab() throws ConfigLoadingException {

		// From the module activation state, we diplay the configuration tab or
		// not
		boolean moduleIsActive = getConfiguredObject().isActive();
		// Setting the selection in code does not fire the SWT selection listener, so loading never
		// toggles activation.
		activationButton.setSelection(moduleIsActive);
		refreshCompositeState(moduleConfigurationComposite, moduleIsActive);

		if (moduleIsActive) {
			// The module reloads its own configuration before the tab reads from it; inactive
			// modules load nothing.
			getConfiguredObject().loadConfiguration();
			loadModuleConfigInTab();
			resetTabUI();
		}
	}

	@Override
	public final void storeConfigFromTab() throws ConfigStoringException {
		// Inactive modules store nothing, and any values left in their tab are discarded.
		if (getConfiguredObject().isActive()) {
			// The tab writes its values into the module first, then the module persists them;
			// reversing the order would persist the previous values.
			storeModuleConfigFromTab();
			getConfiguredObject().storeConfiguration();
		}
	}

	/**
	 * Build the group containing informations about module: its description
	 * and its activation button
	 */
	protected void buildModuleInfoGroup() {

		// The group
		moduleInfoGroup = UIFactory.newGroup(tabComposite, "");
		moduleInfoGroup.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_CENTER));
		moduleInfoGroup.setLayout(UIFactory.newGridLayout(2));

		// Module description
		UIFactory.newLabel(moduleInfoGroup, getConfiguredObject().getDescription() + ":");

		// Activation button
		activationButton = UIFactory.newCheckBoxButton(moduleInfoGroup, UIFactory.buttonName(hectorLocalizer(), "enabled"), new SelectionAdapter() {
			public void widgetSelected(SelectionEvent selectionEvent) {
				toggleModuleActivation();
			}
		});

	}

	/**
	 * Wake up or desactivate module when the activation button is pushed. Will
	 * load module configuration when activated.
	 */
	protected void toggleModuleActivation() {
		// The enabled state follows the checkbox before activation is attempted.
		resetTabUI();
		refreshCompositeState(moduleConfigurationComposite, activationButton.getSelection());
		Module module = getConfiguredObject();
		if (activationButton.getSelection()) {
			try {
				this.workSpace.activateModule(module);
				loadModuleConfigInTab();

				if (module.isGraphical()) {
					((GraphicalModule) module).redraw();
				}
				refreshTab();

			}
			catch (ModuleActivationException mae) {
				WindowsManager.displayErrorBox(getLocalizer(), mae);
				// Unchecks the box and disables the settings, since the module stayed inactive.
				activationButton.setSelection(false);
				refreshCompositeState(moduleConfigurationComposite, false);
			} catch (ConfigLoadingException cle) {
				// On a loading failure the module remains active and the box stays checked.
				WindowsManager.displayErrorBox(getLocalizer(), cle);
			}
		} else {
			this.workSpace.desactivateModule(module);
		}
	}

	/**
	 * Recursive method, which traverse composites to enable or disable controls
	 */
	private void refreshCompositeState(Composite currentComposite, boolean state) {
		// Each child is set explicitly at every depth, so each control's own enabled flag matches,
		// not just its parent's.
		currentComposite.setEnabled(state);
		Control[] childControls = currentComposite.getChildren();
		for (int i = 0; i < childControls.length; i++) {
			Control currentControl = childControls[i];
			currentControl.setEnabled(state);
			if (currentControl instanceof Composite) {
				refreshCompositeState((Composite) currentControl, state);
			}
		}
	}

	/**
	 * Load module icon to be displayed in control buttons, represented by name,
	 * in module /images subfolder
	 */
	protected Image getModuleImage(String name) {
		Resource imageResource = null;
		try {
			// Path is relative to the module's resources, e.g. name "play.png" gives
			// "images/play.png".
			imageResource = this.getConfiguredObject().getModuleResource("images/" + name);
			return new Image(Hector.hectorDisplay, imageResource.getInputStream());

		} catch (IOException ioe) {
			Utils.logError(logger, ioe);
			// Callers receive null when the image cannot be read.
			return null;
		} finally {
			// Don't forget to close resource
			if (imageResource != null) {
				// Runs on success too, after the Image constructor has consumed the stream.
				imageResource.release();
			}
		}

	}

	// Shortcut method
	public Localizer hectorLocalizer() {
		return workSpace.getLocalizer();
	}

}
