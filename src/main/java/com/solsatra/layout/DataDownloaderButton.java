/*
 * A button that loads its typeface from a font in the app's assets, whose path is a string
 * resource, as soon as any constructor runs.
 */
package com.solsatra.layout;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.solsatra.android.ANMP.GloftSDAD.R;

public class DataDownloaderButton extends Button {
    private DataDownloaderButton(Context context) {
        super(context);
        applyTypeface();
    }

    public DataDownloaderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface();
    }

    public DataDownloaderButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTypeface();
    }

    private void applyTypeface() {
        // Skipped in the layout editor preview. If the resource or the font file can't be loaded,
        // the exception is swallowed and the default typeface stays.
        if (!isInEditMode()) {
            try {
                setTypeface(Typeface.createFromAsset(getContext().getAssets(), getContext().getString(R.string.data_downloader_font)));
            } catch (Exception ignored) {
            }
        }
    }
}
