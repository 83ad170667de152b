/*
 * Keeps string values in one private SharedPreferences file named by the caller. The constructor
 * opens the file once, and both methods go through that handle.
 */
package com.beldalia.logistics.owner.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values kept in one private SharedPreferences file.
 */
public class PreferenceUtils {

    private SharedPreferences preferences;

    public PreferenceUtils(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void saveParam(String key, String value) {
        // apply() updates the in-memory map at once and writes to disk in the background, so
        // getStringParam sees the value immediately.
        preferences.edit().putString(key, value).apply();
    }

    public String getStringParam(String key, String defValue) {
        return preferences.getString(key, defValue);
    }
}
