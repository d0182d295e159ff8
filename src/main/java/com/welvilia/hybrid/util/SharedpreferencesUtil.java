package com.welvilia.hybrid.util;

import android.content.Context;

/**
 * Int values in a named preferences file; an unset key reads as 0.
 */
public class SharedpreferencesUtil {

    public static int getIntPreferences(Context context, String fileName, String key) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getInt(key, 0);
    }

    public static void putIntPreferences(Context context, String fileName, String key, int value) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }
}
