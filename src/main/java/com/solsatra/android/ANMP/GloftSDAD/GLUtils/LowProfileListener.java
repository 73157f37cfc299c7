/*
 * Hides an activity's system bars and keeps them hidden. registerListener watches visibility
 * changes and reapplies the flags whenever the fullscreen bit clears, and onKeyDown reapplies them
 * after a volume key. The anonymous listener holds the activity, so unRegisterListener removes it
 * from the decor view.
 */
package com.solsatra.android.ANMP.GloftSDAD.GLUtils;

import android.app.Activity;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;

/**
 * Keeps the game immersive: the system bars are hidden again whenever they come back.
 */
public class LowProfileListener {
    public static void makeActivityImmersive(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        // From KitKat, sticky immersive mode hides both the status and navigation bars, and a
        // swipe shows them only briefly; older releases can only dim the bars with low profile.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }

    public static void registerListener(final Activity activity) {
        activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // A clear fullscreen bit means the bars came back. Once
                        // makeActivityImmersive sets the bit again, the next callback sees it set
                        // and does nothing, so the calls do not repeat without end.
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                            makeActivityImmersive(activity);
                        }
                    }
                });
    }

    public static void unRegisterListener(Activity activity) {
        activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
    }

    public static void onKeyDown(Activity activity, int keyCode) {
        // Only the two volume keys trigger it; the method returns nothing, so whether the key is
        // consumed is decided by the caller.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            makeActivityImmersive(activity);
        }
    }
}
