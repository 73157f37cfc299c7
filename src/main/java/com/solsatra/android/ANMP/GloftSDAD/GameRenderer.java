/*
 * Starts the native engine on the GL thread when the surface is created and passes it the tablet
 * flag; the resize and draw callbacks do nothing.
 */
package com.solsatra.android.ANMP.GloftSDAD;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Starts the engine once the GL surface exists. context is the activity that Game's static
 * helpers start other activities from.
 */
public class GameRenderer implements GLSurfaceView.Renderer {
    /**
     * Static and public so Game can reach it; each new renderer overwrites the one before it.
     */
    public static Context context;

    public GameRenderer(Context context) {
        GameRenderer.context = context;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // nativeInit must run before the tablet mode is set. onSurfaceCreated fires again after
        // the EGL context is lost, and both calls repeat then.
        Game.nativeInit();
        Game.nativeSetTabletMode(Game.tabletFlag);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
    }
}
