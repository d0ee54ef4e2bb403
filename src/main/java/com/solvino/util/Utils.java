/*
 * Maps null, empty or the literal text "null" to "", returning anything else unchanged.
 */
package com.solvino.util;

public class Utils {

	/**
	 * 过滤掉空指针或null
	 */
	public static Object filterNullValue(Object value) {
		if (value == null || value.toString().equals("null")
				|| value.toString().equals(""))
			return "";
		return value;
	}
}
