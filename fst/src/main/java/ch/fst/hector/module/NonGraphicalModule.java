package ch.fst.hector.module;

import ch.fst.hector.localization.Localizer;

/**
 * A non-graphical module does not display graphical components but provides services to the workspace.
 */
public abstract class NonGraphicalModule extends Module {

	/**
	 * This constructor builds an instance of a {@link NonGraphicalModule}.
	 * @param moduleFileName the file name of the non-graphical module. 
	 * @param language the language in use by Hector.
	 */
	public NonGraphicalModule(String moduleFileName, String language) {
	
		super(moduleFileName, language);
	}

	/**
	 * Takes an existing Localizer instead of a language name.
	 */
	public NonGraphicalModule(String moduleFileName, Localizer localizer) {
	
		super(moduleFileName, localizer);
	}

	/**
	 * Always false, so ModulesManager never casts it to GraphicalModule.
	 */
	@Override
	public boolean isGraphical() {

		return false;
	}
	
}
