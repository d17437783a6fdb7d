/*
 * Deletes call-log rows through the system content resolver and reports success as a boolean, so
 * callers never see an exception.
 */
package com.valrotec;

import android.content.Context;
import android.provider.CallLog;

/**
 * 通话记录删除，返回 true 表示已删除
 */
public class PhoneUtilsFunction {

	/**
	 * The NUMBER column must match the given string exactly, so a row stored in another form (for
	 * example with a country prefix) is not removed. Any exception, such as a missing call-log
	 * permission, gives false.
	 */
	public static boolean deleteCallLogByNumber(Context context, String number) {
		try {
			return context.getContentResolver().delete(CallLog.Calls.CONTENT_URI,
					CallLog.Calls.NUMBER + "=?", new String[] { number }) > 0;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean clearCallLog(Context context) {
		try {
			// Null selection and arguments delete every row. An already empty log also returns
			// false, because zero rows were removed.
			return context.getContentResolver().delete(CallLog.Calls.CONTENT_URI, null, null) > 0;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
