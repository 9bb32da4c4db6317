/*
 * Connects the Windows speech back end to the generic VoicesManager. Voice IDs are the SAPI voice
 * descriptions and also serve as display names, and speaking is handled by a WinSpeakingThread.
 * The constructor also attempts Acapela registration, and the manager is created whatever
 * register() returns.
 */
package ch.fst.winspeech;

import ch.fst.hector.platforms.PlatFormsManager;
import ch.fst.hector.speech.VMConfigurationTab;
import ch.fst.hector.speech.VoicesManager;
import ch.fst.hector.speech.exceptions.UnknownVoiceException;
import ch.fst.hector.ui.UIFactory;
import ch.fst.hector.ui.configuration.ConfigurationCenter;
import ch.fst.hector.ui.configuration.ConfigurationTab;
import ch.fst.hector.ui.workspace.WorkSpace;

import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;

/**
 * Voices manager for Windows.
 * 
 */
public class WinVoicesManager extends VoicesManager {

    static Logger logger = Logger.getLogger(WinVoicesManager.class);

    public WinVoicesManager(String moduleFileName, String language) {
        super(moduleFileName, language);
        AcaSynthesizer.register();
    }

    @Override
	public void loadSpecificVoicesConfiguration() {
        // Nothing
    }

    @Override
	public void storeSpecificVoicesConfiguration() {
        // Nothing
    }

    @Override
	public ConfigurationTab newModuleConfigurationTab(ConfigurationCenter configurationCenter, WorkSpace workSpace) {
        return new VMConfigurationTab(this, configurationCenter,
                        getLocalizer(), workSpace);
    }

    @Override
	public String[] getVoicesIds() {
        return MSSynthesizer.availableVoices();
    }

    @Override
	public WinSpeakingThread newSpeakingThread(LinkedBlockingQueue<String> speakingQueue) {
        return new WinSpeakingThread(this.speakingQueue);
    }

    @Override
	public boolean isCompatible() {
        return PlatFormsManager.isWin();
    }

    @Override
	public String getVoiceDemoText(String voiceId) throws UnknownVoiceException {
        return UIFactory.statusText(getLocalizer(), "demoText");
    }

    /**
     * IDs are already the SAPI descriptions, so the ID is returned unchanged as the name.
     */
    @Override
	public String getVoiceName(String voiceId) throws UnknownVoiceException {
        return voiceId;
    }

    /**
     * Pitch changes are refused for any selected voice whose description contains "Acapela".
     */
    @Override
	public boolean canChangePitch() {
        return !getSelectedVoiceId().contains("Acapela");
    }

    /**
     * Asks the speaking thread for SAPI's current voice description; on a SAPI error this is an
     * empty string.
     */
    @Override
	public String getDefaultVoice() {
        // The engine's current voice.
        return speakingThread.getCurrentVoice();
    }

}
