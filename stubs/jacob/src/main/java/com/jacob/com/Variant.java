package com.jacob.com;

/**
 * Stand-in of the Windows COM host: a value passed to or returned by a COM member.
 */
public class Variant {

	public static final short VariantInt = 3;

	private final Object value;

	public Variant(Object value) {
		this.value = value instanceof Variant ? ((Variant) value).value : value;
	}

	public Variant(int value) {
		this.value = Integer.valueOf(value);
	}

	Object getValue() {
		return value;
	}

	public int getInt() {
		if (value instanceof Number)
			return ((Number) value).intValue();
		// Other values' text is parsed here; JACOB's getInt throws unless the Variant holds an
		// int.
		return Integer.parseInt(String.valueOf(value).trim());
	}

	public String getString() {
		return value == null ? null : value.toString();
	}

	public Dispatch toDispatch() {
		if (value instanceof Dispatch)
			return (Dispatch) value;
		throw new ComFailException("Not a dispatch: " + value);
	}

	public Variant changeType(short type) {
		return type == VariantInt ? new Variant(getInt()) : this;
	}
}
