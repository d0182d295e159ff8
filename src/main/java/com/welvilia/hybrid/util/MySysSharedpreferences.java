/*
 * Typed get and put helpers over one private preferences file named "MySysSharedpreferences"; each
 * call reopens it by name, so any Context of the app sees the same values.
 */
package com.welvilia.hybrid.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings; an unset key reads as 0, null or false.
 */
public class MySysSharedpreferences {

    private static SharedPreferences preferences(Context context) {
        // MODE_PRIVATE limits the file to this app.
        return context.getSharedPreferences("MySysSharedpreferences", Context.MODE_PRIVATE);
    }

    public static int getIntPreferences(Context context, String key) {
        return preferences(context).getInt(key, 0);
    }

    public static String getStringPreferences(Context context, String key) {
        return preferences(context).getString(key, null);
    }

    public static boolean getBooleanPreferences(Context context, String key) {
        return preferences(context).getBoolean(key, false);
    }

    public static void putIntPreferences(Context context, String key, int value) {
        // apply writes to disk asynchronously, yet a get straight afterwards already sees the new
        // value because the in-memory copy changes at once.
        preferences(context).edit().putInt(key, value).apply();
    }

    public static void putStringPreferences(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    public static void putBooleanPreferences(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }
}
