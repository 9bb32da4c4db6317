package ch.fst.hector.event.data;

/**
 * The ErrorData class holds data related to Errors that occured while processing event
 */
public class ErrorData extends EventData {
//================================================================================================================================================
// members
//================================================================================================================================================
	/**
	 * Info about the error that occured
	 */
	private String errorInfo;

//================================================================================================================================================
// constructor
//================================================================================================================================================
	/**
	 * Creates a new ErrorData object to hold error info
	 * @param info
	 */
	public ErrorData(String info) {
		// The info is stored as given. Null or empty info is accepted and prints as "errorInfo:
		// <null>" or "errorInfo: <>".
		errorInfo = info;
	}

//================================================================================================================================================
// public methods
//================================================================================================================================================
	@Override
	public String dataRepresentation() {
		// Uses the getter rather than the field, so a subclass overriding getErrorInfo changes
		// this output too.
		return "errorInfo: <" + getErrorInfo() + ">";
	}

	/**
	 * Gets the error info
	 * @return the error info
	 */
	public String getErrorInfo() {
		return errorInfo;
	}
}
