/*
 * A WebView subclass with a package-private constructor, so only the glads package can create it.
 */
package com.solsatra.glads;

import android.content.Context;
import android.webkit.WebView;

class GLAdWebView extends WebView {
	GLAdWebView(Context context) {
		super(context);
	}
}
