/*
 * Holds the integer values passed to and returned by the Acapela ActiveX speech control, together
 * with two enums that turn raw integers back into named values. State and Code each fill a static
 * HashMap from their integer to the enum constant when the enum class is initialized, so get() is
 * a single map lookup. AcaSynthesizer uses the engine choice, the licence key and Code to connect
 * the engine and to check each call's result.
 */
package ch.fst.winspeech;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Voice constants interface for the ActiveX controller included in the acapela
 * voices SDK for Windows
 * 
 */
public class AcaConstants {

    // Licence OEM
    public final static String OEM_KEY = "OEM_KEY_PLACEHOLDER";

    // Engine Constants

    public final static int ACAPELA_TELECOM_ENGINE = 0;
    /**
     * AcaSynthesizer passes this value as the first argument of ConnectEngine.
     */
    public final static int ACAPELA_MULTIMEDIA_ENGINE = 1;

    // Address Families
    public final static int EAS_AF_LOCAL = 1;
    /**
     * The two address families differ by one.
     */
    public final static int EAS_AF_INET = 2;

    // Audio Output modes
    public final static int AUDIO_OUTPUT = 0;
    public final static int FILE_OUTPUT = 1;
    public final static int CALLBACK_OUTPUT = 2;

    // Audio Formats
    public final static int PCM_FORMAT = 0;
    public final static int WAV_FORMAT = 1;

    /**
     * Each status value is a single bit, so a combined status can hold several at once; get()
     * matches exact values only, so BUSY|PLAYING (0x04|0x08 = 0x0C) returns null, and combined
     * values have to be tested bit by bit against getState().
     */
    public enum State {
        SERVER_CONNECTED(0x01), TTSCHANNEL_ACTIVE(0x02), BUSY(0x04), PLAYING(
        0x08), PAUSED(0x10), AUDIO_DEVICE_OPENED(0x20);
        /**
         * This map is declared after the constants, so the static block below runs only once every
         * constant exists.
         */
        private static final Map<Integer, State> lookup = new HashMap<Integer, State>();

        static {
            for (State s : EnumSet.allOf(State.class))
                lookup.put(s.getState(), s);
        }

        private int state;

        /**
         * Returns null for any value that is not exactly one listed flag.
         */
        public static State get(int state) {
            return lookup.get(state);
        }

        private State(int state) {
            this.state = state;
        }

        public int getState() {
            return state;
        }
    };

    // Events
    public final static int EVT_TEXT = 1;
    public final static int EVT_WORD_POSITION = 2;
    public final static int EVT_PHONEME = 4;
    public final static int EVT_MOUTH = 64;

    // Minimum and maximum values for volume, speed and pitch
    public final static int MIN_PITCH = 10;
    public final static int MAX_PITCH = 500;
    public final static int DEF_PITCH = 100;

    public final static int MIN_SPEED = 30;
    public final static int MAX_SPEED = 1000;
    public final static int DEF_SPEED = 100;

    public final static int MIN_VOLUME = 0;
    public final static int MAX_VOLUME = 32767;
    /**
     * The default volume equals the maximum.
     */
    public final static int DEF_VOLUME = 32767;

    // DLL Shutdown mode
    public final static int FORCE_SHUTDOWN = 0x2;
    public final static int GENTLE_SHUTDOWN = 0x1;
    public final static int CANCEL_SHUTDOWN = 0x0;

    // Error codes
    public enum Code {
        /**
         * Hex literals with the top bit set are negative Java ints, so these codes must be looked
         * up with the same signed int; register() does this with result.getInt().
         */
        EAS_SUCCESS(0), EAS_NOT_CONNECTED(0x800A0258), EAS_ALREADY_CONNECTED(
        0x800A0259), EAS_TTSCHANNEL_NOT_ACTIVE(0x800A025A), EAS_TTSCHANNEL_STILL_ACTIVE(
        0x800A025B), EAS_EMPTY_TEXT(0x800A025C), EAS_UNSUPPORTED_FORMAT(
        0x800A025D), EAS_AUDIODATA_NOTAVAILABLE(0x800A025E), EAS_INVALID_ARRAY(
        0x800A025F), EAS_NOT_ENOUGH_MEMORY(0x800A0260), EAS_INVALID_HANDLE(
        0x800A0261), EAS_INVALID_CHANNEL(0x800A0262), EAS_INVALID_SERVER(
        0x800A0263), EAS_NO_VOICE(0x800A0264), EAS_VOICE_LIST_ERROR(0x800A0265), EAS_IDVOICE_ERROR(
        0x800A0266), EAS_VOICE_INIT_ERROR(0x800A0267), EAS_PROCESS_DATA_ERROR(
        0x800A0268), EAS_EXEC_STARTED_ERROR(0x800A0269), EAS_INVALID_PARAM(
        0x800A026A), EAS_RANGE_PARAM(0x800A026B), EAS_CHANNEL_LOCKED(0x800A026C), EAS_CHANNEL_NOTREADY(
        0x800A026D), EAS_CONNECT_ERROR(0x800A026E), EAS_TIMEOUT_INIT(0x800A026F), EAS_CONNRESET(
        0x800A0270), EAS_CONNREJECT(0x800A0271), EAS_TOOMANY_VOICES(0x800A0272), EAS_SRV_NOTRUNNING(
        0x800A0273), EAS_NOT_IMPLEMENTED_YET(0x800A0274);

        /**
         * Every value listed above is distinct, so no entry overwrites another while the map is
         * filled.
         */
        private static final Map<Integer, Code> lookup = new HashMap<Integer, Code>();

        static {
            for (Code c : EnumSet.allOf(Code.class))
                lookup.put(c.getCode(), c);
        }

        private int code;

        /**
         * Any unlisted code gives null, and register() then logs the word "null".
         */
        public static Code get(int code) {
            return lookup.get(code);
        }

        /**
         * Only exactly zero counts as success; every listed error and any unlisted value give
         * false.
         */
        public static boolean success(int code) {
            if (code == EAS_SUCCESS.getCode())
                return true;
            return false;
        }

        private Code(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
};
