// Stand-in for the game's analytics tracking client, which is not rebuilt: it logs its calls.
package com.solsatra.android.ANMP.GloftSDAD.GLUtils;

import android.util.Log;

public class Tracking {
    private static int flag;

    public static void init() {
        Log.d("Tracking", "init");
    }

    public static void onFacebookLogin() {
        Log.d("Tracking", "onFacebookLogin");
    }

    public static void setFlag(int flag) {
        Tracking.flag = flag;
    }

    public static void onLaunchGame() {
        Log.d("Tracking", "onLaunchGame flag " + flag);
    }
}
