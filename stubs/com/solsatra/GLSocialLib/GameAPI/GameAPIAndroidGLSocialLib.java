// Stand-in for the social library's Google game services client, which is not rebuilt: it logs its calls.
package com.solsatra.GLSocialLib.GameAPI;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.ViewGroup;

public class GameAPIAndroidGLSocialLib {
    public GameAPIAndroidGLSocialLib(Activity activity, ViewGroup parent) {
        Log.d("GameAPIGLSocialLib", "created for " + activity);
    }

    public static native void nativeInit();

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("GameAPIGLSocialLib", "onActivityResult " + requestCode + " " + resultCode);
    }
}
