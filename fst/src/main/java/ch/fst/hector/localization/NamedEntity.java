package ch.fst.hector.localization;

/**
 * The NamedEntity abstract class defines an entity that has a name associated
 */
abstract public class NamedEntity implements Localizable {
//================================================================================================================================================
// members
//================================================================================================================================================
	/**
	 * Name of the entity
	 */
	private String internalName;
	/**
	 * Localized name of the entity
	 */
	private String localizedName;
	/**
	 * Associated localizer
	 */
	private Localizer localizer;

//================================================================================================================================================
// constructors
//================================================================================================================================================
	/**
	 * Creates a new NamedEntity named 'name' and manually localized with 'localizedName'
	 * @param name				name of the entity
	 * @param localizedName		name of the localized entity
	 */
	public NamedEntity(String name, String localizedName) {
		// With a manual name and no localizer, getLocalizedName returns that name until
		// resetLocalizedName clears it.
		this.setInternalName(name);
		this.setLocalizedName(localizedName);
	}

	/**
	 * Creates a new NamedEntity named 'name' and localized with 'localizer'
	 * @param name			name of the entity
	 * @param localizer		localizer component
	 */
	public NamedEntity(String name, Localizer localizer) {
		// No localized name is stored yet. getLocalizedName fetches it from the localizer on first
		// use and keeps it.
		this.setInternalName(name);
		this.setLocalizer(localizer);
	}

	/**
	 * Creates a new NamedEntity named 'name'
	 * @param name		name of the entity
	 */
	public NamedEntity(String name) {
		// With neither a localizer nor a localized name, getLocalizedName returns the internal
		// name.
		this.setInternalName(name);
	}

//================================================================================================================================================
// abstract methods
//================================================================================================================================================
	/**
	 * Gets the related localization's XPath
	 * @return the related localization's XPath
	 */
	public abstract String getLocalizationXPath();
	
//================================================================================================================================================
// public methods
//================================================================================================================================================
	/**
	 * Gets the internal name attribute
	 * @return	the internal name attribute of the entity
	 */
	public String getInternalName() {
		return internalName;
	}

	/**
	 * Sets the internal name attribute
	 * @param internalName the internalName to set
	 */
	public void setInternalName(String internalName) {
		this.internalName = internalName;
	}

	/**
	 * Gets the "is localized" state
	 * @return	true if the entity is localized, else false
	 */
	public boolean localized() {
		// True for any stored name, whether it was set by hand or fetched from the localizer.
		if(localizedName != null) return true;
		return false;
	}

	/**
	 * Removes the related localized name, whether it was set manually or through the localizer
	 */
	public void resetLocalizedName() {
		// Afterwards, the next getLocalizedName asks the localizer again, or returns the internal
		// name if there is none.
		localizedName = null;
	}

    /**
     * Gets the "has attached localizer" state
     * @return	true if the entity has an associated localizer, else false
     */
    public boolean hasLocalizer() {
        if(localizer != null) return true;
        return false;
    }

	/**
	 * Gets the localized name either by returning it or by getting it through its localizer
	 * @return	the localized name that represents the entity in the used language, or the internal name if
	 * 			no localized name has been manually specified, or no localizer has been attached
	 */
	public String getLocalizedName() {
		// A stored name wins over the localizer, and a fetched name is kept. A later localizer
		// change has no effect until resetLocalizedName.
		if(!localized()) {
			// if the localizer is set then try localizing
			if(!hasLocalizer()) return getInternalName();
			// Localizer.get returns the XPath itself when no entry exists, and that XPath is then
			// stored as the localized name.
			setLocalizedName(localizer.get(getLocalizationXPath()));
		}
		return localizedName;
	}
	
	/**
	 * Sets the localized name attribute
	 * @param localizedName	the localized name to set
	 */
	public void setLocalizedName(String localizedName) {
		this.localizedName = localizedName;
	}

	/**
	 * @see ch.fst.hector.localization.Localizable#getLocalizer()
	 */
	@Override
	public Localizer getLocalizer() {
		return localizer;
	}

	/**
	 * Sets the entity localizer
	 * @param localizer		the localizer to set
	 */
	public void setLocalizer(Localizer localizer) {
		// An already stored localized name is not cleared by this, so it still wins over the new
		// localizer.
		this.localizer = localizer;
	}
}
