package com.example.amir.ncmpav.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small app-wide helpers: the screen flag read by the home screen, int settings kept in shared
 * preferences, and dp to px.
 */
public class Helper {

    public static int isFromScreen;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("Helper", Context.MODE_PRIVATE);
    }

    public static void save_INT(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static int get_INT(Context context, String key, int defaultValue) {
        return prefs(context).getInt(key, defaultValue);
    }

    public static float convertDpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
