/*
 * Keeps one process-wide Context that init stores and getContext returns, beside a native
 * initialisation entry point.
 */
package com.solsatra.android.ANMP.GloftSDAD;

import android.content.Context;

public class DataSharing {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void init(Context context) {
        DataSharing.context = context;
    }

    public static native void doNativeInit();
}
