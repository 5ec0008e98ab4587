/*
 * Supplies the current wall-clock time in epoch milliseconds, as a decimal string.
 */
package com.sysabex.pony.network;

import java.util.Calendar;

public class UrlRequestStringUtils {

	/**默认用户标识*/
	private static String USER_ID_DEFAULT = "demouser";

	public static String getCurrentTimeStamp() {
		return String.valueOf(Calendar.getInstance().getTimeInMillis());
	}

}
