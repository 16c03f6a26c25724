/*
 * A thin wrapper over one private SharedPreferences file. Each addData overload writes one key
 * with apply, and the typed getters read it back with fixed defaults.
 */
package com.ixvono.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The logged-in user's stored values, in one preferences file. A missing key reads as "", 0 or
 * false.
 */
public class MySharedPreferences {

    private static final String PREFERENCES_NAME = "ixvono_preferences";

    private SharedPreferences mSharedPreferences;

    public MySharedPreferences(Context context) {
        mSharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public void addData(String key, int value) {
        // apply updates the in-memory values at once and writes to disk later, so a read right
        // after sees the new value.
        mSharedPreferences.edit().putInt(key, value).apply();
    }

    public void addData(String key, String value) {
        mSharedPreferences.edit().putString(key, value).apply();
    }

    public void addData(String key, boolean value) {
        mSharedPreferences.edit().putBoolean(key, value).apply();
    }

    public String getData(String key) {
        return mSharedPreferences.getString(key, "");
    }

    /**
     * Reading a key under the wrong type, for example getInt on a key written as a String, throws
     * ClassCastException.
     */
    public int getInt(String key) {
        return mSharedPreferences.getInt(key, 0);
    }

    public boolean getBoolean(String key) {
        return mSharedPreferences.getBoolean(key, false);
    }

    public void clearAllSharedPreferences() {
        mSharedPreferences.edit().clear().apply();
    }
}
