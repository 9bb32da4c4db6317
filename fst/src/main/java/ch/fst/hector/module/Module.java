package ch.fst.hector.module;

import ch.fst.hector.Hector;
import ch.fst.hector.Utils;
import ch.fst.hector.config.Config;
import ch.fst.hector.config.ModuleConfig;
import ch.fst.hector.config.exceptions.ConfigLoadingException;
import ch.fst.hector.config.exceptions.ConfigStoringException;
import ch.fst.hector.event.Actor;
import ch.fst.hector.event.EventsManager;
import ch.fst.hector.event.data.SynchronisationData;
import ch.fst.hector.localization.Localizable;
import ch.fst.hector.localization.Localizer;
import ch.fst.hector.module.exceptions.IncompatibleModuleException;
import ch.fst.hector.module.exceptions.ModuleActivationException;
import ch.fst.hector.module.exceptions.ModuleDesactivationException;
import ch.fst.hector.resource.Resource;
import ch.fst.hector.resource.ResourcesManager;
import ch.fst.hector.sound.SoundResource;
import ch.fst.hector.ui.configuration.Configurable;
import ch.fst.hector.ui.configuration.ConfigurationCenter;
import ch.fst.hector.ui.configuration.ConfigurationTab;
import ch.fst.hector.ui.menu.InternalMenuBar;
import ch.fst.hector.ui.workspace.WorkSpace;

import org.apache.log4j.Logger;

/**
 * Mother class of all modules capable of returning their description and
 * loading their resources from the module jar file.
 */
public abstract class Module extends Actor implements Configurable, Localizable {

	/**
	 * Logger.
	 */
	private static Logger logger = Logger.getLogger(Module.class);

	/**
	 * Configuration tab reference
	 */
	protected ConfigurationTab moduleConfigurationTab;

	/**
	 * Work space of the module, null when the module is not active.
	 */
	protected WorkSpace workSpace;

	/**
	 * Module's configuration.
	 */
	protected ModuleConfig moduleConfig;

	/**
	 * Module data
	 */
	private Object internalData;

	/**
	 * The time of the last activation of the module
	 */
	private long activationTime;

	/**
	 * @see Actor
	 * 
	 * Creates a module.
	 * 
	 * @param moduleFileName
	 *            module's jar file name.
	 * @param language
	 *            module language.
	 */
	public Module(String moduleFileName, String language) {
		// The configuration is created before the localizer and action registration.
		// newModuleConfig runs before the subclass constructor body, so subclass fields are not
		// yet set.
		super(moduleFileName);
        setupConfig();
		setupLocalizer(language);
        registerActions();
	}
    
	/**
	 * This constructor uses a localizer supplied by the caller instead of building one from a
	 * language.
	 */
	public Module(String moduleFileName, Localizer localizer) {
		super(moduleFileName);
        setupConfig();
        setLocalizer(localizer);
        registerActions();
	}
    
    
    /*************************************************************************** 
     * ABSTRACT METHODS
     **************************************************************************/
    
    /**
     * Creates a new module configuration.
     * 
     * @return a newly created configuration.
     * @throws ConfigLoadingException
     *             if there is an error loading configuration.
     */
    public abstract ModuleConfig newModuleConfig()
            throws ConfigLoadingException;
    
    /**
     * Indicates whether the module is graphical or not.
     * 
     * @return true when graphical, false otherwise.
     */
    public abstract boolean isGraphical();
    
    
    /**
     * Loads module configuration.
     * 
     * @throws ConfigLoadingException
     *             on loading error.
     */
    protected abstract void loadModuleConfiguration()
            throws ConfigLoadingException;
    
    /**
     * Saves module configuration.
     * 
     * @throws ConfigStoringException
     *             on storing error.
     */
    protected abstract void storeModuleConfiguration()
            throws ConfigStoringException;
    
    /**
     * Registers module events.
     */
    protected abstract void registerModuleEvents();
    
    /**
     * Returns a new module configuration tab
     * @return a new module configuration tab
     */
    public abstract ConfigurationTab newModuleConfigurationTab(ConfigurationCenter configurationCenter, WorkSpace workspace);
    
    /**
     * Populate the menu bar.
     * 
     * @param internalMenuBar the menu bar to populate.
     */
    public abstract void populateMenuBar(InternalMenuBar internalMenuBar);
	
    /*************************************************************************** 
     * CONFIGURABLE
     **************************************************************************/
    
    /**
     * {@inheritDoc}
     * 
     * Creates a new module configuration tab.
     */
    @Override
    public ConfigurationTab createConfigurationTab(
            ConfigurationCenter configurationCenter, WorkSpace workspace) {

        // The tab is kept for getConfigurationTab, which returns null until this method has been
        // called.
        moduleConfigurationTab = newModuleConfigurationTab(configurationCenter, workspace);
        
        return moduleConfigurationTab;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Config getConfiguration() {
        return moduleConfig;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public ConfigurationTab getConfigurationTab() {
        return moduleConfigurationTab;
    }
    
    /**
     * {@inheritDoc}
     * 
     * This is also called when the module is desactivated.
     */
    @Override
    public void storeConfiguration() throws ConfigStoringException {
        // A configuration that could not be created is a storing failure.
        if (getConfiguration() == null)
            throw new ConfigStoringException(getInternalName());
        // Module values are copied into the configuration before it is persisted. The reverse
        // order would persist stale values.
        storeModuleConfiguration();
        getConfiguration().store();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void loadConfiguration() throws ConfigLoadingException {
        // A configuration that could not be created is a loading failure.
        if (getConfiguration() == null)
            throw new ConfigLoadingException(getInternalName());
        // The file is reloaded before the module reads its values from it.
        getConfiguration().reload();
        loadModuleConfiguration();
    }

    
    /*************************************************************************** 
     * LOCALIZABLE
     **************************************************************************/

    /**
     * {@inheritDoc}
     */
    @Override
    public String getActorName() {
        return getInternalName();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getLocalizationXPath() {
        // The localized module name is read from this key in the module's localization data.
        return "module/name";
    }
    
    /*************************************************************************** 
     * OTHER METHODS
     **************************************************************************/    
    
    /**
     * Sets-up the module configuration.
     */
    protected void setupConfig() {
        // On failure, the error is only logged and moduleConfig stays null; loading and storing
        // the configuration then fail.
        try {
            moduleConfig = newModuleConfig();
        } catch (ConfigLoadingException ce) {
            Utils.logError(logger, "Failed to create module config.", ce);
        }
    }
    
    /**
     * Sets-up the module localization.
     * 
     * @param language
     *            the module language.
     */
    public void setupLocalizer(String language) {
        // On failure, the error is only logged and no localizer is set by this call.
        try {
            setLocalizer(
                    new Localizer(language, getInternalName()));
        } catch (ConfigLoadingException cle) {
            Utils.logError(
                    logger,
                    "An error occurred while setting the language of module: "
                            + getInternalName(), cle);
        }
    }

	/**
	 * Returns the module description.
	 * 
	 * @return module description.
	 */
	public String getDescription() {
		return getLocalizer().get("module/description");
	}

	/**
	 * Indicates if a module is active or not.
	 * 
	 * @return true if the module is active , false otherwise.
	 */
	public boolean isActive() {
		// The module counts as active exactly while it holds a work space.
		if (workSpace != null) {
			return true;
		} else
			return false;
	}

	/**
	 * Activates the module. Loads its configuration from config file.
	 * 
	 * @param workSpace
	 *            work space of the module.
	 * @throws ModuleActivationException
	 *             when activation failed.
	 */
	public void activate(WorkSpace workSpace) throws ModuleActivationException {
		// Compatibility is checked before the work space is set, so an incompatible module stays
		// inactive.
		checkCompatibility();
		// saves workspace
		this.workSpace = workSpace;
		// loads module configuration
		try {
			// The work space is set before loading so loading code can use it. If loading throws,
			// it is cleared again, so the module stays inactive.
			loadConfiguration();
		} catch (ConfigLoadingException cle) {
			this.workSpace = null;
			throw new ModuleActivationException(getLocalizedName(), cle);
		}
		// sets activation time
		activationTime = Utils.getMillis();
		// register module for events
		initializeEvents();
	}
    
    /**
     * Indicates whether the module is compatible with the current
     * implementation of Hector on the system or not.
     * 
     * @return true if module is compatible, false otherwise.
     */
    public boolean isCompatible() {
    	// This returns true by default. Overriding it to return false makes activate throw.
    	return true;
    }
    
    /**
     * Checks the compatibility of the module and throws an exception if is not
     * compatible.
     * 
     * @throws ModuleActivationException
     *             if module is not compatible.
     */
    protected void checkCompatibility() throws ModuleActivationException {
    	if (!isCompatible()) {
    		throw new ModuleActivationException(
    				new IncompatibleModuleException(getInternalName()));
    	}
    }
    
    /**
     * Initialize events entry points and bindings.
     */
    private void initializeEvents() {
        // register the module so that it will receive calls
        EventsManager.registerActor(this);
        // make Hector send synchronisation data to the module
        EventsManager.bindReceiver(
                Hector.NAME,
                this,
                SynchronisationData.class);
        // register module action events
        registerModuleEvents();
		// register activation actions
        EventsManager.registerActions(getActorName(), getActions());
    }

	/**
	 * Desactivates the module. The module configuration is saved.
	 * 
	 * @throws ModuleDesactivationException
	 *             when desactivation failed.
	 */
	public void desactivate() throws ModuleDesactivationException {
		// sets workspace to null
		workSpace = null;
        // unregister module for events
        EventsManager.unbindReceiver(this);
        // unregister the actor's actions
        EventsManager.unregisterActions(getActorName(),
                getActions());
        // saves module configuration
		try {
			// The work space is already cleared and events unbound before storing. A storing
			// failure therefore still leaves the module inactive.
			storeConfiguration();
		} catch (ConfigStoringException cse) {
			throw new ModuleDesactivationException(getLocalizedName(), cse);
		}
	}

	/**
	 * Returns a resource from an internal path of the module.
	 * 
	 * @param path
	 *            internal module path.
	 * @return the resource of the internal path.
	 */
	public Resource getModuleResource(String path) {
		// The resource is addressed as "<internal name>.jar:<path>", for example
		// "clock.jar:images/a.png".
		return ResourcesManager.createResource(getInternalName() + ".jar"
				+ ":" + path, ResourcesManager.MODULE_SPACE);
	}

	/**
	 * Returns a Sound Resource from an internal path of the module's sound
	 * folder.
	 * 
	 * @param soundName
	 *            internal sound name.
	 * @return the resource of the internal path.
	 */
	public SoundResource getSoundResource(String soundName) {
		return getSoundResource(soundName, false);
	}

	/**
	 * Returns a Sound Resource from an internal path of the module's sound
	 * folder.
	 * 
	 * @param soundName
	 *            internal sound name.
	 * @param loop
	 *            whether the sound should loop.
	 * @return the resource of the internal path.
	 */
	public SoundResource getSoundResource(String soundName, boolean loop) {
		// Sound names are resolved under SOUNDS_DIRECTORY inside the module jar.
		SoundResource soundResource = new SoundResource(getModuleResource(SoundResource.SOUNDS_DIRECTORY
				+ "/" + soundName));
		soundResource.setLoop(loop);
		return soundResource;
	}

	/**
	 * Returns an array containing names of files from an internal path of
	 * module.
	 * 
	 * @param path
	 *            internal module path.
	 * @return an array of names contained in the directory.
	 */
	public String[] listModuleDirectory(String path) {
		Resource resource = getModuleResource(path);
		return resource.listDirectory();
	}

	/**
	 * Sets the module internal data
	 * 
	 * @param data
	 *            the internal data
	 */
	protected void setInternalData(Object data) {
		internalData = data;
	}

	/**
	 * Return the internal data of the module.
	 * 
	 * @return the internal data
	 */
	public Object getInternalData() {
		return internalData;
	}

	/**
	 * Returns the activation time of the module.
	 * 
	 * @return the activation time of the module.
	 */
	public long getActivationTime() {
		return activationTime;
	}
}
