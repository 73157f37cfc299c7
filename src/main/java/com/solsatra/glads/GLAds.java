/*
 * Static state shared by the ad code: the parent view that ads attach to, with the activity, size
 * and screen class derived from it, plus the full-screen ad state and the logging of tracking
 * events. Pause, resume and the back key reach GLAdFullScreen only while a full-screen ad is on.
 * setParentView must run before any method that reads parentView.
 */
package com.solsatra.glads;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;

/**
 * The ad library's entry: the game hands it the view its ads are shown over.
 */
public class GLAds {
	// 2: no full-screen ad, 1: one is showing
	static int fullScreenAdState = 2;
	// true: during a full-screen ad the game hands the back key to GLAds
	public static boolean handlesBackKey;
	// The languages that Game.GetPhoneLanguage numbers 0 to 9
	static String[] languageCodes = {"en", "fr", "es", "it", "de", "pt", "ja", "ko", "zh", "ru"};
	/**
	 * Its context must be an Activity, because getActivity casts it.
	 */
	private static ViewGroup parentView;
	
	// A new view belongs to a new window: the next full-screen ad sets its views up there.
	public static void setParentView(ViewGroup view) {
		// Compared by identity: passing the same view again keeps the existing full-screen setup.
		if (view != parentView) {
			GLAdFullScreen.setupDone = false;
		}
		parentView = view;
	}
	
	static ViewGroup getParentView() {
		return parentView;
	}
	
	static Activity getActivity() {
		return (Activity)parentView.getContext();
	}
	
	static String getGLAdsBaseURL() {
		return "file:///android_asset/ads/";
	}
	
	static int getContentWidth() {
		// Zero until the view has been laid out.
		return parentView.getWidth();
	}
	
	static int getContentHeight() {
		return parentView.getHeight();
	}
	
	static boolean isBigScreen() {
		// The size values are ordered, so both large and xlarge layouts count as big.
		return (getActivity().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	
	static boolean isHD() {
		DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
		// Uses the longer side so orientation does not matter: a 720x1280 screen counts as HD in
		// both portrait and landscape, and a 600x1024 one in neither.
		return Math.max(metrics.widthPixels, metrics.heightPixels) >= 1280;
	}
	
	// Stand-in for the ad tracking server, which is not rebuilt: the event is only logged.
	static void trackEvent(AdTrackingEvent event) {
		Log.d("GLAds", "trackEvent appCode=" + event.appCode + " eventCode=" + event.eventCode
				+ " actionCode=" + event.actionCode + " creativeId=" + event.creativeId
				+ " campaignId=" + event.campaignId + " locationId=" + event.locationId
				+ " adType=" + event.adType + " duration=" + event.duration + " extra=" + event.extra);
	}
	
	public static boolean isInFullScreenAd() {
		return GLAdFullScreen.isInFullScreenAd();
	}
	
	public static void handleBackKey() {
		GLAdFullScreen.handleBackKey();
	}
	
	// Only a full-screen ad whose web view exists is paused and resumed.
	public static void pause() {
		// The webView check keeps these calls away from an ad whose view has not been created.
		if (isInFullScreenAd() && GLAdFullScreen.webView != null) {
			GLAdFullScreen.pause();
		}
	}
	
	public static void resume() {
		if (isInFullScreenAd() && GLAdFullScreen.webView != null) {
			GLAdFullScreen.resume();
		}
	}
}
