// Stand-in for the social sign-in library's platform client, which is not rebuilt: it logs its calls.
package com.solsatra.GLSocialLib;

import android.app.Activity;
import android.util.Log;

public class PlatformAndroid {
    public PlatformAndroid(Activity activity) {
        Log.d("PlatformAndroid", "created for " + activity);
    }

    public static native void nativeInit();
}
