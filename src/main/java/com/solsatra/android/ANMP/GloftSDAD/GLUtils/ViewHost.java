/*
 * Contract for a host that exposes its focused view and takes an event callback.
 */
package com.solsatra.android.ANMP.GloftSDAD.GLUtils;

import android.view.View;

public interface ViewHost {
    View getFocusedView();

    void onHostEvent();
}
