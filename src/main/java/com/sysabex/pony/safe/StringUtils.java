/*
 * Null-or-empty checks; a string of only whitespace counts as not blank here.
 */
package com.sysabex.pony.safe;

public class StringUtils {

	public static boolean isBlank(String str) {

		if (str == null || "".equals(str)) {
			return true;
		}

		return false;
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}
}
