/*
 * Windows variant chosen when the Spello probe succeeds. It reports OEM, uses D:\ as the home
 * directory with an empty preferences directory, and hides the main config file with attrib +H.
 */
package ch.fst.hector.platforms;

import ch.fst.hector.config.MainConfig;

public class SpelloPlatForm extends WinPlatForm {

	public SpelloPlatForm() {
		super();
	}
	
	@Override
	public boolean isOEM() {
		return true;
	}

	@Override
	public String homeDirectory() {
		return "D:\\";
	}

	@Override
	public String preferencesDirectory() {
		return "";
	}

	@Override
	public void hideMainConfig(MainConfig mainConfig) {
		simpleCmdExecution("attrib +H " + mainConfig.getFullPath());
	}

}
