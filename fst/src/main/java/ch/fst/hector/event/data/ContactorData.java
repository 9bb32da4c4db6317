/*
 * Holds one pen contactor's number with two flags, a mode (up or down) and a state (waiting or
 * ready), and renders them as text for the event's string form. The UP/DOWN and WAITING/READY
 * constants name the two boolean values, and every test here compares against them rather than
 * against raw true/false. The static helpers convert between these flags and the words "up",
 * "down", "ready" and "waiting". impliesDisabling combines both flags.
 */
package ch.fst.hector.event.data;

/**
 * The ContactorData class holds data related to a pen contactor state
 */
public class ContactorData extends EventData {
//================================================================================================================================================
// members
//================================================================================================================================================
	public static boolean UP = false;
	/**
	 * UP and WAITING are both false, and DOWN and READY are both true, so only the field they are
	 * stored in tells a mode from a state.
	 */
	public static boolean DOWN = true;
	public static boolean WAITING = false;
	public static boolean READY = true;

	private int contactor;
	private boolean mode;
	private boolean state;

//================================================================================================================================================
// constructors
//================================================================================================================================================
	public ContactorData(int contactor, boolean mode, boolean state) {
		this.setContactor(contactor);
		this.setMode(mode);
		this.setState(state);
	}
	
//================================================================================================================================================
// public (static) methods
//================================================================================================================================================
	@Override
	public String dataRepresentation() {
		// With contactor 2, state true and mode false, this gives "Contactor 2 - ready up".
		return "Contactor " + contactor + " - " + state2String(state) + " " + mode2String(mode);
	}	

	public static String mode2String(boolean mode) {
		return (mode == UP)?"up":"down";
	}

	public static boolean string2Mode(String string) {
		// Only the exact string "up" gives UP; any other text, such as "Up" or "", gives DOWN, and
		// a null argument throws NullPointerException.
		return (string.equals("up"))?UP:DOWN;
	}

	public static String state2String(boolean state) {
		return (state == READY)?"ready":"waiting";
	}

//================================================================================================================================================
// public methods
//================================================================================================================================================

	public void setContactor(int contactor) {
		this.contactor = contactor;
	}

	public int getContactor() {
		return contactor;
	}

	public void setMode(boolean mode) {
		this.mode = mode;
	}

	public boolean getMode() {
		return mode;
	}

	public boolean isUp() {
		if(mode == UP) return true;
		return false;
	}

	public boolean isDown() {
		if(mode == DOWN) return true;
		return false;
	}

	public void setState(boolean state) {
		this.state = state;
	}

	public boolean getState() {
		return state;
	}
	public boolean isReady() {
		if(state == READY) return true;
		return false;
	}

	public boolean isWaiting() {
		if(state == WAITING) return true;
		return false;
	}

	public boolean impliesDisabling() {
		// True only when state is WAITING (false) and mode is DOWN (true).
		if(isWaiting() && isDown()) return true;
		return false;
	}
}
