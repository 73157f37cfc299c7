/*
 * Stores a process-wide Context given through setContext.
 */
package com.solsatra.android.ANMP.GloftSDAD;

import android.content.Context;

public class SendInfo {
    private static Context context;

    public static void setContext(Context context) {
        SendInfo.context = context;
    }
}
