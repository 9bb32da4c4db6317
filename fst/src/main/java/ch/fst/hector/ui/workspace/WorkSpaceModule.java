/*
 * Non-graphical module that exposes workspace-level actions and the workspace's HectorConfig to
 * the rest of the program. Its settings come from the wrapped WorkSpace and are edited through
 * WorkSpaceConfigurationTab, so its own load and store hooks do nothing. registerActions lists
 * names matching its public action methods. The configuration and profile actions share a password
 * check, and both the Quit menu entry and stopHector depend on the stored exit mode.
 */
package ch.fst.hector.ui.workspace;

import ch.fst.hector.Hector;
import ch.fst.hector.config.ModuleConfig;
import ch.fst.hector.event.data.EventData;
import ch.fst.hector.module.NonGraphicalModule;
import ch.fst.hector.platforms.PlatFormsManager;
import ch.fst.hector.profile.ProfilesChooser;
import ch.fst.hector.ui.configuration.ConfigurationCenter;
import ch.fst.hector.ui.configuration.ConfigurationTab;
import ch.fst.hector.ui.menu.InternalMenuBar;
import ch.fst.hector.ui.window.WindowsManager;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;

public class WorkSpaceModule extends NonGraphicalModule {

    static Logger logger = Logger.getLogger(WorkSpaceModule.class);

    /**
     * Constructor
     * 
     * @param workSpace
     */
    public WorkSpaceModule(WorkSpace workSpace) {
        // The workspace's internal name and localizer become this module's name and localizer.
        super(workSpace.getInternalName(), workSpace.getLocalizer());
        this.workSpace = workSpace;
    }

    @Override
    protected void loadModuleConfiguration() {
    }

    @Override
    protected void storeModuleConfiguration() {
    }

    @Override
    public ModuleConfig newModuleConfig() {
        // No separate module config; HectorConfig is reached through getConfiguration instead.
        return null;
    }

    @Override
    public ConfigurationTab newModuleConfigurationTab(ConfigurationCenter configurationCenter, WorkSpace workSpace) {
        return new WorkSpaceConfigurationTab(this, configurationCenter, getLocalizer());
    }

    @Override
    protected void registerModuleEvents() {
    }

    @Override
    protected void registerActions() {
        // Each registered name equals a public method of this class.
        registerAction("openConfigurationCenter");
        registerAction("changeProfile");
        registerAction("stopHector");
        registerAction("hideHector");
        registerAction("sleepComputer");
        registerAction("shutComputerDown");
    }

    @Override
    public void receive(String senderName, EventData data) {
    }

    @Override
    public HectorConfig getConfiguration() {
        // Reads the workspace's config field at each call rather than keeping a reference here.
        return getWorkSpace().hectorConfig;
    }

    @Override
    public void populateMenuBar(InternalMenuBar menubar) {
        // exit mode 0 means exiting is disabled
        if (getConfiguration().getExitMode() != HectorConfig.EXIT_DISABLED) {
            // When exiting is allowed, a change-profile entry on Alt+P is added under File and
            // Quit is bound to stopHector; otherwise Quit is only disabled.
            menubar.addMenuItemInto("/file", "/file/changeProfile", getLocalizer(), SWT.ALT | 'P', "changeProfile");
            menubar.addSeparatorAfter("/file/changeProfile");
            menubar.setMenuItemAction("/file/quit", "stopHector");
        } else {
            menubar.setMenuItemState("/file/quit", false);
        }
        // The configuration entry on Alt+C is added after Select All whatever the exit mode.
        menubar.addMenuItemWithSeparatorAfter("/edit/selectAll", "/edit/configuration", getLocalizer(), SWT.ALT | 'C',
                "openConfigurationCenter");
    }

    public WorkSpace getWorkSpace() {
        return workSpace;
    }

    /**
     * Open multi-modules configuration center.
     */
    public boolean openConfigurationCenter() {
        boolean okToContinue = askPasswordIfNeeded("ask_password_for_config");
        if (okToContinue) {
            WindowsManager.showWindow(ConfigurationCenter.NAME, false);
        }
        return okToContinue;
    }

    /**
     * Change profile.
     */
    public boolean changeProfile() {
        boolean okToContinue = askPasswordIfNeeded("ask_password_for_profiles");
        if (okToContinue) {
            WindowsManager.showWindow(ProfilesChooser.NAME, true);
        }
        return okToContinue;
    }

    /**
     * Ask password if needed.
     * 
     * @param messageKey
     * @return false if a password is set and the prompted one is wrong
     */
    private boolean askPasswordIfNeeded(String messageKey) {
        // With no password set, the caller proceeds without any prompt.
        if (getConfiguration().hasPassword()) {
            String promptedPassword = WindowsManager.displayTextEntryDialog(getLocalizer(), messageKey, "workspace/password", true);
            if (!getConfiguration().checkPassword(promptedPassword)) {
                WindowsManager.displayInformationBox(getLocalizer(), "wrong_password", "");
                return false;
            }
        }
        return true;
    }

    /**
     * "quit" related action.
     */
    public void stopHector() {
        // The exit mode is checked here too, so this action does nothing but log while exiting is
        // disabled, whatever invoked it.
        if (getConfiguration().getExitMode() != HectorConfig.EXIT_DISABLED) {
            Hector.quit();
        } else {
            logger.debug("Exiting is disabled.");
        }
    }

    public void hideHector() {
        // Hiding means minimizing the workspace shell, not closing it.
        workSpace.getWindowShell().setMinimized(true);
    }

    public void sleepComputer() {
        PlatFormsManager.getCurrentPlatForm().sleepComputer();
    }

    public void shutComputerDown() {
        PlatFormsManager.getCurrentPlatForm().shutComputerDown();
    }

}
