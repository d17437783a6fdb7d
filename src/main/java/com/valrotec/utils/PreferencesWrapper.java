/*
 * Wraps the default SharedPreferences: booleans read with a default of false, strings with a
 * default of empty, and every write is a synchronous commit.
 */
package com.valrotec.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 应用默认偏好（"autoanswer" 自动接听, "area_code" 区号）
 */
public class PreferencesWrapper {

	private SharedPreferences prefs;

	public PreferencesWrapper(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public boolean getPreferenceBooleanValue(String key) {
		return prefs.getBoolean(key, false);
	}

	public void setPreferenceBooleanValue(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	public String getPreferenceStringValue(String key) {
		return prefs.getString(key, "");
	}

	public void setPreferenceStringValue(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}
}
