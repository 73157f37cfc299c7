/*
 * A bare View subclass; GameTest expects one as the first child of Game's root layout.
 */
package com.solsatra.android.ANMP.GloftSDAD.GLUtils;

import android.content.Context;
import android.view.View;

public class VirtualKeyboard extends View {
    public VirtualKeyboard(Context context) {
        super(context);
    }
}
