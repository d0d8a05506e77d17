/*
 * Wraps one private SharedPreferences file, named local_storage unless another name is given, with
 * typed reads that fall back to defaults and writes that apply one key at a time.
 */
package com.welvivik.foundation.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small key/value store over SharedPreferences.
 */
public class LocalStorage {
    private static final String DEFAULT_NAME = "local_storage";
    private final SharedPreferences preferences;

    public LocalStorage(Context context) {
        this(context, DEFAULT_NAME);
    }

    public LocalStorage(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * True for a stored key of any type.
     */
    public boolean exist(String key) {
        return preferences.contains(key);
    }

    /**
     * Returns null when the key is missing.
     */
    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after the write sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Reading a key that was stored with another type throws ClassCastException.
     */
    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
