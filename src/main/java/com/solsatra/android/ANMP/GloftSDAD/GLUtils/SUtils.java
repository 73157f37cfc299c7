/*
 * Holds the application Context that Device.init and getPreferenceString read. setContext must
 * come before either call, because both dereference the context.
 */
package com.solsatra.android.ANMP.GloftSDAD.GLUtils;

import android.content.Context;

public class SUtils {
    private static Context context;

    public static void setContext(Context context) {
        SUtils.context = context;
    }

    public static Context getContext() {
        return context;
    }

    public static void init() {
    }

    /**
     * Returns "" when the key is not stored.
     */
    public static String getPreferenceString(String key, String prefsName) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, "");
    }
}
