/*
 * Wraps one private shared-preferences file named "UserDefaults" with typed getters and setters. A
 * getter returns the caller's default when the key is missing. A setter uses apply, which writes
 * to disk in the background but updates the in-memory values at once, so a read straight after a
 * put sees the new value.
 */
package com.example.amir.ncmpav.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed get/put of the camera screen's saved settings in shared preferences.
 */
public class UserDefaults {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("UserDefaults", Context.MODE_PRIVATE);
    }

    /**
     * As with any SharedPreferences getter, reading a key that was stored under another type
     * throws ClassCastException, for example a boolean read with getFloat.
     */
    public static float getFloat(Context context, String key, float defaultValue) {
        return prefs(context).getFloat(key, defaultValue);
    }

    public static void putFloat(Context context, String key, float value) {
        prefs(context).edit().putFloat(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return prefs(context).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static String getString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
