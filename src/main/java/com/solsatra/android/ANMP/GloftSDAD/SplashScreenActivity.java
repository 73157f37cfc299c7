/*
 * Fills the window with one colored view. Tapping it calls Game.splashScreenFunc with this app's
 * package name and then closes the activity.
 */
package com.solsatra.android.ANMP.GloftSDAD;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * The welcome screen: a plain placeholder view. A tap hands on to the engine and closes it.
 */
public class SplashScreenActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = new View(this);
        view.setBackgroundColor(0xFF2E7D32);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs before finish, while the activity is still alive; GameTest checks that a
                // tap leaves the splash screen finishing.
                Game.splashScreenFunc(getPackageName());
                finish();
            }
        });
        setContentView(view);
    }
}
