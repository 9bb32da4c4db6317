package ch.fst.hector.config;

import ch.fst.hector.config.exceptions.ConfigLoadingException;
import ch.fst.hector.config.exceptions.ConfigStoringException;
import ch.fst.hector.resource.Resource;
import ch.fst.hector.resource.ResourcesManager;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * This class, extends from the vanilla
 * {@link ch.fst.hector.config.Config Config}, and adds to it another file
 * resource, called <i>default</i>, which is treated by accessors and
 * modifiers of the superclass like the original (specific) one, but is aimed
 * to ensure the existance of a configuration, when the specific file is
 * missing or empty.
 * 
 * 
 */
public abstract class DefaultableConfig extends Config {
	/**
	 * A separate protected static field, so this class and its subclasses log under the
	 * DefaultableConfig category.
	 */
	protected static Logger logger = Logger.getLogger(DefaultableConfig.class);

	/** Resource containing the default config data */
	private Resource defaultConfigResource;

	/** DOM document containing the default config data */
	private Document defaultConfigDOM;

	/** Internal variable defining whether the default data is to be used */
	private boolean useDefaults;

	/**
	 * Constructor: it just calls the {@link ch.fst.hector.config.Config.doInitialization()},
	 * and {@link ch.fst.hector.config.Config.reload() reload} methods. A
	 * boolean is used to avoid constructor conflicts at the subclass level.
	 * 
	 * @param withInitialization
	 *            The boolean is just used to make a difference between
	 *            constructors that do, and constructors that do not perform the
	 *            actual initialization of this object in <tt>doInitialization</tt>.
	 * @throws ConfigLoadingException
	 *             Thrown when the loading of the object fails.
	 */
	public DefaultableConfig(boolean withInitialization)
			throws ConfigLoadingException {
		// The implicit super() is Config's no-argument constructor, so Config(boolean) and its
		// class loader switch do not run. The overridden doInitialization runs here and creates
		// both resources before reload.
		doInitialization();
		reload();
	}

	/**
	 * Constructor that performs no initialization.
	 */
	public DefaultableConfig() {
	}

	/**
	 * Abstract method defining the configuration space where the default data
	 * is located.
	 * 
	 * @return The type configuration space where the default data is located.
	 */
	protected abstract int getDefaultConfigSpace();

	/**
	 * Abstract method that contains/defines the name of the default
	 * configuration subclass.
	 * 
	 * @return The name of the default configuration subclass
	 */
	protected abstract String getDefaultConfigName();

	/**
	 * Method that returns the relative path of the default config file
	 * 
	 * @return The relative path of the default config file
	 */
	protected String getDefaultConfigPath() {
		// Uses the same directory and extension as the specific file. Example: "config/" + default
		// name + ".xml".
		return getConfigDirectory() + getDefaultConfigName() + "."
				+ getConfigExtension();
	}

	/**
	 * Checks the actual object's state, to see if it has to load its default
	 * resource. The defaults will be used if the specific resource is empty or
	 * doesn't exist.
	 */
	@SuppressWarnings("all")
	private void checkDefaultsState() {
		// configDOM is pointed at the default document itself, not a copy. Later edits therefore
		// change the default DOM, and store() writes it to the specific resource.
		if ((configResource.exists() == false) || (configResource.isEmpty())) {
			logger.error("Specific resource unreachable or empty (using default resource instead): "
					+ defaultConfigResource.getPath()
					+ " instead of: "
					+ configResource.getPath());
			configDOM = defaultConfigDOM;
		}
	}

	/**
	 * Create the default config resource on top of the inherited
	 * doInitialization() method.
	 */
	@Override
	protected void doInitialization() {
		super.doInitialization();
		// Get the default config resource from a provider
		defaultConfigResource = ResourcesManager.createResource(
				getDefaultConfigPath(), getDefaultConfigSpace());
	}

	/**
	 * Return the DOM document containing the relevant data for this object.
	 * This overridden version returns, according to the object's defaults state, the
	 * specific or the default DOM file.
	 * 
	 * @return The DOM document containing the relevant data for this object
	 */
	@Override
	protected Document getDOM() {
		// useDefaults only selects which document the accessors see. store() writes getDOM(), so
		// with the flag set the default data is written into the specific resource.
		return (useDefaults) ? defaultConfigDOM : configDOM;
	}

	/**
	 * Set the defaults option to true or false
	 * 
	 * @param state
	 *            A boolean representing wether the default must be used or not
	 */
	public void setDefaults(boolean state) {
		useDefaults = state;
	}

	/**
	 * Reload method: loads the default data, calls the same method of the
	 * superclass, then checks whether the defaults must replace the specific
	 * data.
	 */
	@Override
	public void reload() throws ConfigLoadingException {
		// The defaults must be parsed before super.reload so that checkDefaultsState can
		// substitute them. Every reload parses the default file again.
		defaultConfigDOM = loadedDOM(defaultConfigResource);
		super.reload();
		checkDefaultsState();
	}

	/**
	 * Store method that only calls the same method of the superclass
	 */
	@Override
	public void store() throws ConfigStoringException {
		super.store();
	}
}
