package ch.fst.hector.config;

import ch.fst.hector.config.exceptions.ConfigLoadingException;
import ch.fst.hector.resource.ResourcesManager;

/**
 * This class provides common behavior and configuration handling for
 * application modules written to be loaded from an external jar file.
 * 
 */
public abstract class ModuleConfig extends DefaultableConfig {
	/** The name of the module. */
	private String moduleName;

	/**
	 * Constructor. Must be called by the derived class to set the proper module
	 * name and trigger loading of default and specific configurations.
	 * 
	 * @param moduleName
	 *            The module name, used as the configuration name.
	 * @throws ConfigLoadingException
	 *             Occurs if the config document is invalid or there's an I/O
	 *             problem.
	 */
	public ModuleConfig(String moduleName) throws ConfigLoadingException {
		// moduleName must be set before doInitialization and reload, because getConfigName and
		// getDefaultConfigPath read it while the configuration loads.
		this.moduleName = moduleName;
		doInitialization();
		reload();
	}
	
	/**
	 * Constructor. Only for special case, doesn't load configurations - requires
	 * an overloaded {@link #getConfigName()}.
	 * 
	 * @throws ConfigLoadingException
	 *             Occurs if the config document is invalid or there's an I/O
	 *             problem.
	 * 
	 */
	public ModuleConfig() throws ConfigLoadingException {
		// This path leaves moduleName null, so getConfigName, getDefaultConfigName and
		// getDefaultConfigPath only work if the subclass overrides getConfigName.
		super(true);
	}

	/**
	 * Return the name of the module as defined upon instantiation.
	 * 
	 * Overloads basic method. Needed in order to return the proper path for the
	 * configuration file.
	 */
	@Override
	protected String getConfigName() {
		return moduleName;
	}
	
	/**
	 * Return the name of the default configuration, which is the module name.
	 * 
	 * Overloads basic method. Needed in order to return the proper path for the
	 * default configuration file.
	 */
	@Override
	protected String getDefaultConfigName() {
		return getConfigName();
	}

	/**
	 * Returns the configuration space of the module configuration.
	 * 
	 * Overloads basic method.
	 */
	@Override
	protected int getConfigSpace() {
		return ResourcesManager.USER_SPACE;
	}

	/**
	 * Returns the configuration space of the default module configuration.
	 * 
	 * Overloads basic method.
	 */
	@Override
	protected int getDefaultConfigSpace() {
		return ResourcesManager.MODULE_SPACE;
	}

	/**
	 * Return the path for the default module configuration file, which is
	 * "moduleName.jar:" followed by the basic default path.
	 * 
	 * Overloads basic method, so that the file is searched inside the module jar.
	 */
	@Override
	protected String getDefaultConfigPath() {
		// For a module named "clock" the default file is looked up under "clock.jar:" followed by
		// the base default path.
		return moduleName+".jar:"+super.getDefaultConfigPath();
	}
}
