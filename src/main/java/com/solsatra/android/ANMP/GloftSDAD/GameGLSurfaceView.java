/*
 * A GL surface whose renderer is a GameRenderer, which also records the given context for Game's
 * static helpers.
 */
package com.solsatra.android.ANMP.GloftSDAD;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class GameGLSurfaceView extends GLSurfaceView {
    public GameGLSurfaceView(Context context) {
        super(context);
        setRenderer(new GameRenderer(context));
    }
}
