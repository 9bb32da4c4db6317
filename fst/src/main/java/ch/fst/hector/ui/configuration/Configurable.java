package ch.fst.hector.ui.configuration;

import ch.fst.hector.config.Config;
import ch.fst.hector.config.exceptions.ConfigLoadingException;
import ch.fst.hector.config.exceptions.ConfigStoringException;
import ch.fst.hector.ui.workspace.WorkSpace;

/**
 * Interface that should be implemented by any module that need some
 * configuration
 * data.
 */
public interface Configurable {
    /**
     * Get the tab where you can set the configuration gui.
     */
    public ConfigurationTab getConfigurationTab();

    /**
     * Create the configuration tab that will be inserted into the
     * configurationCenter.
     * 
     * @param cc
     *            the configuration center that may need to know about you.
     * @param ws
     *            the workspace.
     * @return the configuration tab that you want to be inserted into the
     *         configuration
     *         center.
     */
    public ConfigurationTab createConfigurationTab(ConfigurationCenter cc, WorkSpace ws);

    /**
     * Be able to get the configuration.
     */
    public Config getConfiguration();

    /**
     * @return the name used by the module to declare the configuration.
     */
    public String getInternalName();

    /**
     * Call this method when you want to store your configuration.
     * 
     * @throws ConfigStoringException
     *             When a problem occured during the storing.
     */
    public void storeConfiguration() throws ConfigStoringException;

    /**
     * Call this method when you want to load your configuration.
     * 
     * @throws ConfigLoadingException
     *             When a problem occured during the loading.
     */
    public void loadConfiguration() throws ConfigLoadingException;
}
