package ch.fst.hector.localization;

/**
 * A localizable object has a localizer 
 */
public interface Localizable {
	/**
	 * Gets the localizer component of an object
	 * @return the object's localizer component
	 */
	public Localizer getLocalizer();
}
