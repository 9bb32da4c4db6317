package com.jacob.activeX;

import com.jacob.com.ComFailException;
import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

import winhost.SpVoice;

/**
 * Stand-in of the Windows COM host: creates a COM object from its ProgID. Only SAPI's SpVoice is
 * installed on this host; any other ProgID fails as on a machine without it.
 */
public class ActiveXComponent extends Dispatch {

	public ActiveXComponent(String programId) {
		super(null);
		if (!programId.equalsIgnoreCase("SAPI.SpVoice"))
			throw new ComFailException("Can't co-create object: " + programId);
		setTarget(new SpVoice());
	}

	public void setProperty(String property, String value) {
		Dispatch.put(this, property, value);
	}

	public Variant getProperty(String property) {
		return Dispatch.get(this, property);
	}
}
