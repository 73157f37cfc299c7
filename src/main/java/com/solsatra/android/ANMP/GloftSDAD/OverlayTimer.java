/*
 * Counts down and acts only at the end. onFinish works through Game's static rootLayout and
 * overlayShown, so it acts on whichever layout is current when time runs out.
 */
package com.solsatra.android.ANMP.GloftSDAD;

import android.os.CountDownTimer;
import android.view.View;

/**
 * Removes the overlay from the game's root layout when it finishes, and marks it shown so that
 * a later resume does not inflate it again.
 */
public class OverlayTimer extends CountDownTimer {
    private final View overlay;

    public OverlayTimer(Game game, long millisInFuture, long countDownInterval, View overlay) {
        super(millisInFuture, countDownInterval);
        this.overlay = overlay;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        // Runs on the looper of the thread that started the timer; in GameTest the root layout
        // drops from three children to two after 1.1 seconds.
        Game.rootLayout.removeView(overlay);
        Game.overlayShown = true;
    }
}
