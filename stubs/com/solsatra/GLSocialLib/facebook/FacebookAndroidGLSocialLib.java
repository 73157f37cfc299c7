// Stand-in for the social library's Facebook sign-in client, which is not rebuilt: it logs its calls.
package com.solsatra.GLSocialLib.facebook;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.solsatra.android.ANMP.GloftSDAD.GLUtils.ViewHost;

public class FacebookAndroidGLSocialLib {
    public FacebookAndroidGLSocialLib(Activity activity, ViewHost host) {
        Log.d("FacebookGLSocialLib", "created for " + activity);
    }

    public static native void nativeInit();

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("FacebookGLSocialLib", "onActivityResult " + requestCode + " " + resultCode);
    }
}
