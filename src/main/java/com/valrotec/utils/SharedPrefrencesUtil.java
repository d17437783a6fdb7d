/*
 * Writes one string into a named private preferences file with a synchronous commit.
 */
package com.valrotec.utils;

import android.content.Context;

public class SharedPrefrencesUtil {

	/**
	 * 把字符串存入 file 偏好文件的 key 下
	 */
	public static void saveData(Context context, String file, String key, String value) {
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
