/*
 * Checks under Robolectric that DataDownloaderButton and DataDownloaderTextView, when created
 * through a LayoutInflater, get a typeface that is set and differs from a plain TextView's.
 */
package com.solsatra.layout;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataDownloaderTest {
	@Test
	public void controlsBuiltByTheLayoutInflaterUseTheAssetFont() throws Exception {
		LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
		// A TextView built from an empty attribute set gives the default typeface to compare
		// against.
		Typeface plain = new TextView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build()).getTypeface();
		for (String name : new String[] {DataDownloaderButton.class.getName(), DataDownloaderTextView.class.getName()}) {
			// With a null prefix, createView loads the class name exactly as given.
			TextView view = (TextView) inflater.createView(name, null, Robolectric.buildAttributeSet().build());
			Typeface typeface = view.getTypeface();
			assertNotNull(name, typeface);
			assertNotEquals(name, plain, typeface);
		}
	}
}
