// Stand-in for the Google Analytics tracker, which is not rebuilt: it logs its calls.
package com.solsatra.android.ANMP.GloftSDAD.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GoogleAnalyticsTracker {
    public static void Init(Context context) {
        Log.d("GoogleAnalyticsTracker", "Init " + context);
    }

    public static void activityStart(Activity activity) {
        Log.d("GoogleAnalyticsTracker", "activityStart " + activity);
    }

    public static void activityStop(Activity activity) {
        Log.d("GoogleAnalyticsTracker", "activityStop " + activity);
    }
}
