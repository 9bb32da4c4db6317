package com.jacob.com;

/**
 * Stand-in of the Windows COM host: a failed COM call.
 */
public class ComFailException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ComFailException(String message) {
		super(message);
	}
}
