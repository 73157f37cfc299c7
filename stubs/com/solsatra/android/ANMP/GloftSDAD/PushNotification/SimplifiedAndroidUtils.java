// Stand-in for the push notification client, which is not rebuilt: it logs its calls.
package com.solsatra.android.ANMP.GloftSDAD.PushNotification;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class SimplifiedAndroidUtils {
    public static void Init(Activity activity) {
        Log.d("SimplifiedAndroidUtils", "Init " + activity);
    }

    public static void onNewIntent(Intent intent) {
        Log.d("SimplifiedAndroidUtils", "onNewIntent " + intent.getAction() + " "
                + (intent.getExtras() == null ? "[]" : intent.getExtras().keySet()));
    }
}
