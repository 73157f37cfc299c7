package com.solsatra.android.ANMP.GloftSDAD;

import android.content.Context;

/**
 * The game's GL view. a() and b() pause and resume its render thread.
 */
public class GLSurfaceView extends android.opengl.GLSurfaceView {
    public GLSurfaceView(Context context) {
        super(context);
    }

    public void a() {
        onPause();
    }

    public void b() {
        onResume();
    }
}
