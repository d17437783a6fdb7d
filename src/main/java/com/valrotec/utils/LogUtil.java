/*
 * Forwards error and info messages to the platform log under one fixed tag.
 */
package com.valrotec.utils;

import android.util.Log;

public class LogUtil {

	private static final String TAG = "LogUtil";

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}
}
