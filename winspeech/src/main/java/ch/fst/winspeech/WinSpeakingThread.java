/*
 * Implements the SpeakingThread hooks on top of MSSynthesizer; each hook forwards to the static
 * SAPI wrapper and logs any SpeechException instead of rethrowing it. Before speaking, the text is
 * wrapped in a SAPI pitch XML tag unless defaults are in use, and textShift records the tag's
 * length so word positions reported by SAPI map back to the caller's text. waitSpeakingEnd polls
 * SAPI every 100 ms and posts word and finish callbacks through Hector.exec. Pitch is held in this
 * object, while rate and volume live in the SAPI voice.
 */
package ch.fst.winspeech;

import ch.fst.hector.Hector;
import ch.fst.hector.Utils;
import ch.fst.hector.speech.SpeakingThread;
import ch.fst.hector.speech.exceptions.SpeechException;

import java.awt.Point;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;

public class WinSpeakingThread extends SpeakingThread {

    static Logger logger = Logger.getLogger(WinSpeakingThread.class);
    /**
     * Set by pitched() each time text is spoken and read whenever SAPI positions are converted; it
     * is 0 when defaults are used.
     */
    private int textShift; // when adding XML tags
    /**
     * Holds the result of Utils.relativeValue from setPitch and reaches SAPI only as the absmiddle
     * attribute built in pitched().
     */
    private int pitch;

    /**
     * @param speakingQueue
     */
    public WinSpeakingThread(LinkedBlockingQueue<String> speakingQueue) {
        super(speakingQueue);
    }

    @Override
    protected void initializeThread() {
        // Nothing to do
    }

    @Override
    public String getCurrentVoice() {
        try {
            return MSSynthesizer.getCurrentVoiceName();
        } catch (SpeechException se) {
            Utils.logError(logger, se);
            return "";
        }
    }

    @Override
    public void setCurrentVoice(String voiceId) {
        try {
            MSSynthesizer.setCurrentVoice(voiceId);
        } catch (SpeechException se) {
            Utils.logError(logger, se);
        }
    }

    /**
     * pitched(text) runs just before startSpeaking, so textShift always matches the string sent to
     * SAPI.
     */
    @Override
    public void doStartSpeaking(String text) {
        if (logger.isDebugEnabled())
            logger.debug("Will start speaking text of size: " + text.length()
                            + " with pitch: " + getPitch() + "% rate: "
                            + getRate() + "% volume: " + getVolume() + "%");
        try {
            MSSynthesizer.startSpeaking(pitched(text));
        } catch (SpeechException se) {
            Utils.logError(logger, se);
        }
    }

    @Override
    public void doStopSpeaking() {
        try {
            MSSynthesizer.stopSpeaking();
        } catch (SpeechException se) {
            Utils.logError(logger, se);
        }
    }

    @Override
    public void doPauseSpeaking() {
        try {
            MSSynthesizer.pauseSpeaking();
        } catch (SpeechException se) {
            Utils.logError(logger, se);
        }
    }

    @Override
    public void doResumeSpeaking() {
        try {
            MSSynthesizer.resumeSpeaking();
        } catch (SpeechException se) {
            Utils.logError(logger, se);
        }
    }

    int getTextShift() {
        return textShift;
    }

    /**
     * Loops until SAPI reports DONE, so the INIT state keeps it polling. Starting from (0,0) means
     * the first callback fires only once SAPI reports a different position or length. Words
     * shorter than the 100 ms poll can be skipped. After a SpeechException, didFinishSpeaking is
     * not posted, and an interrupt during sleep propagates.
     */
    @Override
    public void waitSpeakingEnd() throws InterruptedException {
        Point currentWord = new Point(0, 0);
        try {
            while (!MSSynthesizer.isDone()) {
                // Declared final so the anonymous Runnable below can capture it.
                final Point newWord = MSSynthesizer.getCurrentWord();
                if (!currentWord.equals(newWord)) {
                    if (logger.isDebugEnabled())
                        logger.debug("New " + newWord.y + " word @"
                                        + (newWord.x - getTextShift()));
                    Hector.exec(new Runnable() {
                        @Override
                        public void run() {
                            // getTextShift() is read when the Runnable runs, not when it is
                            // queued, so it uses the shift of the text most recently wrapped at
                            // that moment.
                            willSpeakWord(newWord.x - getTextShift(), newWord.y);
                        }
                    });
                    currentWord = newWord;
                }
                Thread.sleep(100);
            }
            Hector.exec(new Runnable() {
                @Override
                public void run() {
                    didFinishSpeaking();
                }
            });
            if (logger.isDebugEnabled())
                logger.debug("Stopped speaking");
        } catch (SpeechException se) {
            Utils.logError(logger, se);
        }
    }

    @Override
    public boolean isSpeaking() {
        try {
            // True only when both the base class and SAPI's running state report speaking.
            if (super.isSpeaking() && MSSynthesizer.isSpeaking())
                    return true;
            return false;
        } catch (SpeechException se) {
            Utils.logError(logger, se);
            return false;
        }
    }

    /**
     * For pitch 10 the start tag is <pitch absmiddle="10">, 22 characters long, so textShift is 22
     * and a SAPI position of 22 maps back to 0. The length depends on the digits and sign of the
     * pitch, which is why it is recomputed on each call.
     */
    private String pitched(String text) {
        if (getUseDefaults()) {
            textShift = 0;
            return text;
        }
        String startTag = "<pitch absmiddle=\"" + pitch + "\">";
        String endTag = "</pitch>";
        textShift = startTag.length();
        return startTag + text + endTag;
    }

    /**
     * Converts the stored relative value back into a percentage over MIN_PITCH..MAX_PITCH.
     */
    @Override
    public int getPitch() {
        return Utils.percentValue(pitch, MSSynthesizer.MIN_PITCH,
                        MSSynthesizer.MAX_PITCH);
    }

    @Override
    public int getRate() {
        try {
            return Utils.percentValue(MSSynthesizer.getRate(),
                            MSSynthesizer.MIN_RATE, MSSynthesizer.MAX_RATE);
        } catch (SpeechException se) {
            Utils.logError(logger, se);
            // On a SAPI error, 0 is reported as the rate.
            return 0;
        }
    }

    @Override
    public int getVolume() {
        try {
            // Volume is passed through as is in both directions, with no range conversion, unlike
            // rate and pitch.
            return MSSynthesizer.getVolume();
        } catch (SpeechException se) {
            Utils.logError(logger, se);
            return 0;
        }
    }

    @Override
    public void setPitch(int pitch) {
        this.pitch = (int) Utils.relativeValue(pitch, MSSynthesizer.MIN_PITCH,
                        MSSynthesizer.MAX_PITCH);
        logger.debug("Pitch set to :" + pitch + "% - relative value: "
                + this.pitch);
    }

    @Override
    public void setRate(int rate) {
        try {
            MSSynthesizer.setRate((int) Utils.relativeValue(rate,
                            MSSynthesizer.MIN_RATE, MSSynthesizer.MAX_RATE));
        } catch (SpeechException se) {
            Utils.logError(logger, se);
        }
    }

    @Override
    public void setVolume(int volume) {
        try {
            MSSynthesizer.setVolume(volume);
        } catch (SpeechException se) {
            Utils.logError(logger, se);
        }
    }

    /**
     * The three values are percentages that go through the same setters and conversions as caller
     * input.
     */
    @Override
    public void resetVoice() {
        if (logger.isDebugEnabled())
            logger.debug("Voice reset.");
        setPitch(50);
        setVolume(100);
        setRate(50);
    }

    @Override
    public boolean initialized() throws SpeechException {
        // canSpeak() never returns false, so this returns true or throws.
        return MSSynthesizer.canSpeak();
    }

}
