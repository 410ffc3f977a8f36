/*
 * Wraps one SharedPreferences instance. Booleans are read with a default from the caller, and
 * strings read as null when absent. Writes go through the editor it hands out, which the caller
 * must commit or apply.
 */
package com.zenmebex.android.data;

import android.content.SharedPreferences;

/**
 * The app's stored preferences; a missing string reads as null.
 */
public class Preferences {
    private final SharedPreferences sharedPreferences;

    public Preferences(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public String getString(String key) {
        return sharedPreferences.getString(key, null);
    }

    public SharedPreferences.Editor edit() {
        return sharedPreferences.edit();
    }
}
