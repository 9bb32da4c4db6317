/*
 * Wraps the Windows SAPI SpVoice ActiveX object, through jacob, behind static methods that all
 * share one lazily created instance reached through sapiTTS(). Voices are found by walking the
 * voice collection and matching descriptions. Speaking is asynchronous and purges earlier text, so
 * stopping is done by speaking an empty string. Progress is read by polling the Status object for
 * the running state and the current word. Rate and volume are read from and written to the object
 * directly, while pitch has only range constants here and reaches SAPI as XML inside the text.
 */
package ch.fst.winspeech;

import ch.fst.hector.Utils;
import ch.fst.hector.speech.exceptions.SpeechException;

import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.ComFailException;
import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

import java.awt.Point;

import org.apache.log4j.Logger;

/**
 * Speech synthesizer for Microsoft Windows. Based on jacob library.
 * 
 */
public class MSSynthesizer {

    static Logger           logger = Logger.getLogger(MSSynthesizer.class);

    // SAPI5 has range of -10 to +10 with ZERO under normal circumstances...
    static int              MIN_RATE    = -10;
    static int              MAX_RATE    = 10;

    // Range of the absmiddle value used in the XML pitch tag
    static int              MIN_PITCH   = -30;
    static int              MAX_PITCH   = 30;

    private static ActiveXComponent sapiTTS;

    /**
     * Creates the object on the first call and again after setCurrentVoice clears the field; any
     * creation failure is wrapped in a SpeechException.
     */
    private static ActiveXComponent sapiTTS() throws SpeechException {
        try {
            if (sapiTTS == null) {
                if (logger.isDebugEnabled())
                    logger.debug("SAPI.SpVoice ActiveX component created.");
                sapiTTS = new ActiveXComponent("SAPI.SpVoice");
            }

        } catch (Throwable t) {
            throw new SpeechException("Can't load the synthesizer.", t);
        }
        return sapiTTS;
    }

    /**
     * The descriptions serve as voice IDs; any failure is logged and gives an empty array, so
     * callers see zero voices instead of an exception.
     */
    public static String[] availableVoices() {
        try {
            Dispatch voices = Dispatch.call(sapiTTS(), "getVoices").toDispatch();
            int itemsCount = Dispatch.get(voices, "Count").getInt();
            String[] voicesIds = new String[itemsCount];
            for (int i = 0; i < itemsCount; i++) {
                Dispatch voice = Dispatch.call(voices, "Item", i).toDispatch();
                Variant voiceName = Dispatch.call(voice, "GetDescription");
                voicesIds[i] = voiceName.getString();
            }
            return voicesIds;
        } catch (Throwable t) {
            logger.error(t);
            return new String[0];
        }
    }

    public static Dispatch getCurrentVoice() throws SpeechException {
        return Dispatch.get(sapiTTS(), "Voice").toDispatch();
    }

    /**
     * Clearing the field makes sapiTTS() build a fresh SpVoice, and the voice object is then
     * assigned by reference with putRef; rate and volume written to the previous object are not
     * copied over by this code.
     */
    public static void setCurrentVoice(String voiceName) 
                            throws SpeechException {
        sapiTTS = null; // Synchronize current voice
        Dispatch.putRef(sapiTTS(), "Voice", getVoice(voiceName));
    }

    public static String getCurrentVoiceName() throws SpeechException {
        return Dispatch.call(getCurrentVoice(), "GetDescription").getString();
    }

    public static void setRate(int rate) throws SpeechException {
        Dispatch.put(sapiTTS(), "rate", rate);
    }

    /**
     * The value is converted to VariantInt before getInt() reads it, whatever integer variant type
     * the property returns.
     */
    public static int getRate() throws SpeechException {
        return Dispatch.get(sapiTTS(), "Rate").changeType(Variant.VariantInt)
                       .getInt();
    }

    public static void setVolume(int volume) throws SpeechException {
        Dispatch.put(sapiTTS(), "volume", volume);
    }

    public static int getVolume() throws SpeechException {
        return Dispatch.get(sapiTTS(), "Volume").changeType(Variant.VariantInt)
                       .getInt();
    }

    /**
     * Linear search by exact description; the first match wins, and null is returned when nothing
     * matches.
     */
    public static Dispatch getVoice(String voiceName) throws SpeechException {
        Dispatch voices = Dispatch.call(sapiTTS(), "getVoices").toDispatch();
        int itemsCount = Dispatch.get(voices, "Count").getInt();
        for (int i = 0; i < itemsCount; i++) {
            Dispatch voice = Dispatch.call(voices, "Item", i).toDispatch();
            if (Dispatch.call(voice, "GetDescription").getString()
                        .equals(voiceName))
                return voice;
        }
        return null;
    }

    public static void startSpeaking(String text) throws SpeechException {
        try {
            logger.debug("Will speak: '" + text + "'");
            // The flags are 1|2 = 3: the call returns at once, and text already queued or playing
            // is dropped. A COM failure is only logged, while a SpeechException from sapiTTS()
            // still propagates.
            Dispatch.call(sapiTTS(), "Speak", new Variant(text), new Variant(
                    SAPIConstants.SPF_ASYNC | SAPIConstants.SPF_PURGEBEFORESPEAK));
        } catch (ComFailException cfe) {
            Utils.logError(logger, cfe);
        }
    }

    public static void stopSpeaking() throws SpeechException {
        // With the purge flag, speaking an empty string discards the current speech.
        startSpeaking(""); // will purge current speaking
    }

    public static void pauseSpeaking() throws SpeechException {
        Dispatch.call(sapiTTS(), "Pause");
    }

    public static void resumeSpeaking() throws SpeechException {
        Dispatch.call(sapiTTS(), "Resume");
    }

    /**
     * The INIT state counts as neither speaking nor done.
     */
    public static boolean isSpeaking() throws SpeechException {
        if (getRunningState() == SAPIConstants.SPEAKING)
            return true;
        return false;
    }

    public static boolean isDone() throws SpeechException {
        if (getRunningState() == SAPIConstants.DONE)
            return true;
        return false;
    }

    private static int getRunningState() throws SpeechException {
        return Dispatch.call(getStatus(), "RunningState").getInt();
    }

    private static Dispatch getStatus() throws SpeechException {
        return Dispatch.call(sapiTTS(), "Status").toDispatch();
    }

    /**
     * 
     * @return a point(position, length)
     */
    public static Point getCurrentWord() throws SpeechException {
        // x holds the character position in the text SAPI received, and y the word length; any XML
        // prefix is included in x, which is why WinSpeakingThread subtracts its textShift.
        Dispatch status = getStatus();
        int position = Dispatch.call(status, "InputWordPosition").getInt();
        int length = Dispatch.call(status, "InputWordLength").getInt();
        return new Point(position, length);
    }

    public static boolean canSpeak() throws SpeechException {
        // sapiTTS() either returns a non-null object or throws, so this method returns true or
        // throws and never returns false.
        if (sapiTTS() != null)
            return true;
        return false;
    }

}
