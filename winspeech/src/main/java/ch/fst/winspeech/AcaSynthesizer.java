/*
 * Prepares and connects the Acapela speech engine in a fixed order: it checks that four files
 * exist in the application resource space, silently registers two of them with regsvr32, creates
 * the ActiveX control, connects the multimedia engine, sets the licence key, and then enumerates
 * voices. Each step returns false at its first failure and logs the reason, so register() returns
 * true only if every step succeeds. The control is stored in a static field as soon as it is
 * created, even when a later step fails.
 */
package ch.fst.winspeech;

import ch.fst.hector.resource.Resource;
import ch.fst.hector.resource.ResourcesManager;

import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

import org.apache.log4j.Logger;

public class AcaSynthesizer {

    static Logger           logger = Logger.getLogger(AcaSynthesizer.class);
    private static ActiveXComponent acapela;

    private static Resource appResource(String filename) {
        return ResourcesManager.createResource(filename, ResourcesManager.APPLICATION_SPACE);
    }

    private static boolean checkDLLorINI(String filename) {
        if (appResource(filename).exists())
            return true;
        logger.warn("Missing dll/ini file: " + filename);
        return false;
    }

    /**
     * Stops at the first missing file, so only that one file is logged.
     */
    private static boolean checkDLLsAndINI() {
        if (!checkDLLorINI("AcaTts.dll"))
            return false;
        if (!checkDLLorINI("AcaTtsSapi5.dll"))
            return false;
        if (!checkDLLorINI("AGASpeechCtrl.dll"))
            return false;
        if (!checkDLLorINI("AcaTTS.ini"))
            return false;
        return true;
    }

    /**
     * The /s switch keeps regsvr32 silent, and waitFor() blocks until it exits; exit code 0 means
     * success, and any other code or any thrown error, including an interrupt, gives false.
     */
    private static boolean dllRegistered(String dllname) {
        try {
            Process regProcess = Runtime
                    .getRuntime()
                    .exec(new String[] { "regsvr32", "/s", appResource(dllname).getPath() });
            int result = regProcess.waitFor();
            if (logger.isDebugEnabled())
                logger.debug("regsvr32 result: " + result);
            if (result == 0)
                return true;
            return false;

        } catch (Throwable t) {
            logger.error("Error while registering dll: " + t);
            return false;
        }
    }

    private static boolean dllsRegistered() {
        if (logger.isDebugEnabled())
            logger.debug("Beginning of DLLs registration.");
        // The && short-circuits, so AGASpeechCtrl.dll is not registered if AcaTtsSapi5.dll fails;
        // AcaTts.dll and AcaTTS.ini are only checked for existence.
        boolean ok = dllRegistered("AcaTtsSapi5.dll")
                        && dllRegistered("AGASpeechCtrl.dll");
        if (logger.isDebugEnabled())
            logger.debug("Registration finished.");
        return ok;
    }

    public static boolean register() {
        if (checkDLLsAndINI() && dllsRegistered()) {
            try {
                acapela = new ActiveXComponent("AGASpeechCtrl.AASpeechCtrl.1");
                // The int in the returned Variant is the status code that Code interprets.
                Variant result = Dispatch.call(acapela, "ConnectEngine",
                        AcaConstants.ACAPELA_MULTIMEDIA_ENGINE,
                        0, null);
                if (!AcaConstants.Code.success(result.getInt())) {
                    logger.error("Registration error: "
                            + AcaConstants.Code.get(result.getInt()));
                    return false;
                }
                // The key is set only after a successful connect and before Enumerate.
                acapela.setProperty("OEMKey", AcaConstants.OEM_KEY);
                result = Dispatch.call(acapela, "Enumerate");
                if (!AcaConstants.Code.success(result.getInt())) {
                    logger.error("Registration error: "
                            + AcaConstants.Code.get(result.getInt()));
                    return false;
                }
                if (logger.isDebugEnabled())
                    logger.debug("Acapela engine registered successfully. "
                            + acapela.getProperty("VoiceCount")
                            + " voices found.");
                return true;

            } catch (Throwable t) {
                logger.error("Error while registering: ", t);
                return false;
            }
        }
        return false;
    }


}
