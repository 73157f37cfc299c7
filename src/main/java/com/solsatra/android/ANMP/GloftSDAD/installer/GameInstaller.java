/*
 * Runs as a short activity that Game starts for a result. It records the app's external files
 * folder in the preferences named by mPreferencesName.
 */
package com.solsatra.android.ANMP.GloftSDAD.installer;

import android.app.Activity;
import android.os.Bundle;

import java.io.File;

/**
 * Prepares the game's data folder and stores its path under "SDFolder". Finishes with result 1,
 * or 0 when the folder is not available.
 */
public class GameInstaller extends Activity {
    /**
     * Set on create; tests reset it to false before each run.
     */
    public static boolean sbStarted = false;
    public static String mPreferencesName = "GameInstallerPrefs";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sbStarted = true;
        // Created when missing; null when external storage is not available
        File folder = getExternalFilesDir(null);
        if (folder != null) {
            getSharedPreferences(mPreferencesName, MODE_PRIVATE).edit()
                    .putString("SDFolder", folder.getAbsolutePath()).commit();
            setResult(1);
        } else {
            setResult(0);
        }
        finish();
    }
}
