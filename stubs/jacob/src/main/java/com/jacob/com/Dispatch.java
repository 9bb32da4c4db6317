package com.jacob.com;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Stand-in of the Windows COM host: a COM object reference. Members are the emulated object's
 * public methods, matched without case as COM does; a property is a method of no argument, and
 * setting it calls "set" followed by its name.
 */
public class Dispatch {

	private Object target;

	public Dispatch(Object target) {
		this.target = target;
	}

	protected void setTarget(Object target) {
		this.target = target;
	}

	private static Variant invoke(Dispatch dispatch, String member, Object... arguments) {
		if (dispatch == null || dispatch.target == null)
			throw new ComFailException("No object for member " + member);
		for (Method method : dispatch.target.getClass().getMethods())
			if (method.getName().equalsIgnoreCase(member) && method.getParameterCount() == arguments.length) {
				Object[] values = new Object[arguments.length];
				for (int i = 0; i < values.length; i++)
					values[i] = arguments[i] instanceof Variant ? ((Variant) arguments[i]).getValue() : arguments[i];
				try {
					return new Variant(method.invoke(dispatch.target, values));
				} catch (InvocationTargetException ite) {
					throw new ComFailException(String.valueOf(ite.getCause()));
				} catch (Exception e) {
					throw new ComFailException(member + ": " + e);
				}
			}
		throw new ComFailException("Unknown member: " + member);
	}

	public static Variant call(Dispatch dispatch, String member) {
		return invoke(dispatch, member);
	}

	public static Variant call(Dispatch dispatch, String member, Object argument) {
		return invoke(dispatch, member, argument);
	}

	public static Variant call(Dispatch dispatch, String member, Object first, Object second) {
		return invoke(dispatch, member, first, second);
	}

	public static Variant call(Dispatch dispatch, String member, Object first, Object second, Object third) {
		return invoke(dispatch, member, first, second, third);
	}

	public static Variant get(Dispatch dispatch, String property) {
		return invoke(dispatch, property);
	}

	public static void put(Dispatch dispatch, String property, Object value) {
		invoke(dispatch, "set" + property, value);
	}

	/**
	 * putRef does the same as put here, calling the target's "set" method, whereas JACOB sets the
	 * property by reference rather than by value.
	 */
	public static void putRef(Dispatch dispatch, String property, Object value) {
		invoke(dispatch, "set" + property, value);
	}
}
