/*
 * Process-wide singleton over one private SharedPreferences file named by NAME, opened afresh on
 * each call. Reads fall back to "", false or the given default. Each write uses commit, so it is
 * stored before the call returns.
 */
package com.melvovik.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.melvovik.app.app.App;

/**
 * SharedPreferences 存取
 */
public class SharePre {

	private static final String NAME = "melvovik";

	private static final SharePre INSTANCE = new SharePre();

	private SharePre() {
	}

	public static SharePre getInstance() {
		return INSTANCE;
	}

	private SharedPreferences getPreferences() {
		// The preferences are looked up on every call rather than cached, so this depends on App's
		// context being set before the first use.
		return App.getInstance().getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public String getString(String key) {
		return getPreferences().getString(key, "");
	}

	public void putString(String key, String value) {
		getPreferences().edit().putString(key, value).commit();
	}

	public boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return getPreferences().getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		getPreferences().edit().putBoolean(key, value).commit();
	}

	public int getInt(String key, int defValue) {
		return getPreferences().getInt(key, defValue);
	}

	public void putInt(String key, int value) {
		getPreferences().edit().putInt(key, value).commit();
	}

	public void clear() {
		getPreferences().edit().clear().commit();
	}
}
