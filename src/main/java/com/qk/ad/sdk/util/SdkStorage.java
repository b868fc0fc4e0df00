package com.qk.ad.sdk.util;

import android.content.Context;

/**
 * Keeps values per file and key in the app's shared preferences.
 */
public class SdkStorage {

    /**
     * Returns the stored value, or defValue when the key was never written.
     */
    public static Object read(Context context, String file, String key, Object defValue) {
        Object value = context.getSharedPreferences(file, Context.MODE_PRIVATE).getAll().get(key);
        return value != null ? value : defValue;
    }

    public static void write(Context context, String file, String key, String value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
