/*
 * Drives a whole launch. It builds Game, takes the installer request that Game started for a
 * result, runs GameInstaller on that intent and feeds its result code back. It then cycles pause
 * and resume, advances the main looper past the overlay timer and prints the view tree. Nothing is
 * asserted; the output is for reading.
 */
package com.solsatra.android.ANMP.GloftSDAD;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.solsatra.android.ANMP.GloftSDAD.installer.GameInstaller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * Starts the game the way Android does, with Robolectric as the host: `mvn -B test -Dtest=GameStart`.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
    @Test
    public void start() {
        ShadowLog.stream = System.out;
        ActivityController<Game> game = Robolectric.buildActivity(Game.class).setup();
        // Game's first started activity is the installer request, with its intent and request
        // code.
        ShadowActivity.IntentForResult installer = shadowOf(game.get()).getNextStartedActivityForResult();
        System.out.println("Game started " + installer.intent.getComponent() + " for result " + installer.requestCode);
        GameInstaller gameInstaller = Robolectric.buildActivity(GameInstaller.class, installer.intent).setup().get();
        int result = shadowOf(gameInstaller).getResultCode();
        System.out.println("GameInstaller returned " + result);
        // Delivers onActivityResult to Game as Android would once the installer finishes.
        shadowOf(game.get()).receiveResult(installer.intent, result, null);
        // GameTest finds the full layout only after this pause and resume cycle follows the
        // result.
        game.pause().resume();
        // 1100 ms is past the one-second overlay timer, so the printed tree is the one left after
        // the overlay is removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        print(game.get().getWindow().getDecorView(), "");
    }

    /**
     * Depth-first: each child is printed under its parent, indented two more spaces per level.
     */
    private static void print(View view, String indent) {
        System.out.println(indent + view.getClass().getName() + " " + view.getWidth() + "x" + view.getHeight());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
