package com.solsatra.glads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class GLAdFullScreen extends Activity
{	
	/**
	 * These ad identifiers are stored by the last handleTrackEvent call, and every later click,
	 * pause and finish event reuses them, so handleTrackEvent must run first or those events carry
	 * stale or zero ids.
	 */
	private static int creativeId;
	private static int campaignId;
	private static int locationId;
	private static int adType;
	
	/**
	 * Set when the open event is sent; click, pause and finish events report the whole seconds
	 * elapsed since then.
	 */
	private static long startTime = 0;
	private static int appCode = 165062;
	private static int openEventCode = 165063;
	private static int clickEventCode = 165064;
	private static int finishEventCode = 165065;
	private static int unusedEventCode = 165089;
	private static int pauseEventCode = 165088;
	private static int clickEventType = 165090;
	private static int noneEventCode = 0;
	/**
	 * onCreate resets this and sendClickEvent sets it; pause() only reports a pause while it is
	 * false, and the alert and touch handlers check it so they send at most one click of their
	 * own.
	 */
	static boolean clickSent;
	
	static RelativeLayout rootLayout;
	static FrameLayout adContainer;
	/**
	 * setup() creates this once and every later ad reuses it; most static methods here dereference
	 * it without a check, so they assume setup() has run.
	 */
	static GLAdWebView webView= null;
	static VideoView videoView;
	static ViewGroup.LayoutParams layoutParams = null;
	/**
	 * setup() uses this so the views are built once per process; it becomes true at the end of the
	 * UI-thread runnable, not when setup() returns.
	 */
	static boolean setupDone = false;	
	/**
	 * True from JSInterface.playVideo starting the player until JSInterface.handleBackKey; while
	 * true, the back key closes the video instead of the ad.
	 */
	static boolean videoPlaying = false;
	/**
	 * The page sets this through checkBackPressed, and the skip URL also sets it; the
	 * pre-Honeycomb video touch listener ignores touches while it is false.
	 */
	static boolean backPressedInPage = false;
	
	/**
	 * Parses the details and stores the three ids, with a missing key becoming -1, and the ad
	 * type, where "video" gives 1 and anything else 0. It then starts the duration clock and sends
	 * an open event. Malformed JSON leaves jsonObject null, so nothing is stored and no event is
	 * sent. Example: {"ad":"video","creative_id":7} stores creativeId 7, campaignId -1, adType 1,
	 * and the event's adType is "video".
	 */
	public static void handleTrackEvent(String jsonActionDetails){
		AdTrackingEvent event = new AdTrackingEvent();
		JSONObject jsonObject = null;
		

		try {
			jsonObject = new JSONObject(jsonActionDetails);
		} catch (JSONException e) {
		}
		
		if (jsonObject != null) {
			creativeId = jsonObject.optInt("creative_id", -1);
			campaignId = jsonObject.optInt("campaign_id", -1);
			locationId = jsonObject.optInt("location_id", -1);
			String adTypePriv = jsonObject.optString("ad", "");
			
			if(adTypePriv.equals("video")){
				adType = 1;
			}else{
				adType = 0;
			}
			
			startTime = System.currentTimeMillis();
		
			event.appCode = appCode;
			event.eventCode = openEventCode;
			event.actionCode = noneEventCode;
			event.creativeId = creativeId;
			event.campaignId = campaignId;
			event.locationId = locationId;
			event.adType = (adType == 1) ? "video" : "interstitial";
			event.duration = 0;
			event.extra = "";
		
			GLAds.trackEvent(event);
			
		}
		
	}
	
	/**
	 * Sends a click event even if one was already reported; callers that want a single click check
	 * clickSent first.
	 */
	static void sendClickEvent(){		
		AdTrackingEvent event = new AdTrackingEvent();
		
		event.appCode = appCode;
		event.eventCode = clickEventCode;
		event.actionCode = clickEventType;
		event.creativeId = creativeId;
		event.campaignId = campaignId;
		event.locationId = locationId;
		event.adType = (adType == 1) ? "video" : "interstitial";
		event.extra = "";
		// Integer division truncates, so 2500 ms after opening reports 2 and anything under one
		// second reports 0.
		event.duration = (int)((System.currentTimeMillis() - startTime)/1000);
		
		GLAds.trackEvent(event);	
		clickSent = true;
	}
	
	static void sendFinishEvent(){
		AdTrackingEvent event = new AdTrackingEvent();
		
		event.appCode = appCode;
		event.eventCode = finishEventCode;
		event.actionCode = noneEventCode;
		event.creativeId = creativeId;
		event.campaignId = campaignId;
		event.locationId = locationId;
		event.adType = (adType == 1) ? "video" : "interstitial";
		event.extra = "";
		event.duration = (int)((System.currentTimeMillis() - startTime)/1000);
		
		GLAds.trackEvent(event);		
		
	}
	
	/**
	 * Every state other than 2 counts as an ad in progress, including the state before any ad was
	 * shown; an exception while reading the state gives false.
	 */
	static boolean isInFullScreenAd(){
		boolean state;
		try{
			state = GLAds.fullScreenAdState != 2;
		
		}catch (Exception e) {
			state = false;
		}
		
		return state;
	}
	
	/**
	 * A pause is reported under the click event code, with the pause code as its action code
	 * instead of the click action code.
	 */
	static void sendPauseEvent(){
		AdTrackingEvent event = new AdTrackingEvent();
		
		event.appCode = appCode;
		event.eventCode = clickEventCode;
		event.actionCode = pauseEventCode;
		event.creativeId = creativeId;
		event.campaignId = campaignId;
		event.locationId = locationId;
		event.adType = (adType == 1) ? "video" : "interstitial";
		event.extra = "";
		event.duration = (int)((System.currentTimeMillis() - startTime)/1000);
		
		GLAds.trackEvent(event);		
		
	}
	
	/**
	 * Downloads and decodes synchronously on the calling thread; a connection failure, or a stream
	 * BitmapFactory cannot decode, returns null.
	 */
	static Bitmap fetchImage(String url){
		Bitmap bitmap = null;
		try {
			InputStream is = new URL(url).openStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
		}
		return bitmap;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The close dialog and the video intent are built on currentActivity, so it must be set
		// before any of them runs.
		running = true;
		currentActivity = this;
		
		// Without pending HTML there is nothing to show, so the Activity closes at once; this also
		// happens when it is recreated after the HTML was consumed.
		if (pendingHtml == null){
			finish();
		} else {
			// onCreate runs on the UI thread, so the runOnUiThread call inside setup() executes
			// its runnable immediately and webView exists before it is loaded below.
			GLAdFullScreen.setup();
			
			clickSent = false;
			GLAdFullScreen.webView.loadDataWithBaseURL(GLAds.getGLAdsBaseURL(), pendingHtml, "text/html", "UTF-8", null);
			// Cleared so that a later onCreate without a new show() finishes instead of reloading
			// the same ad.
			pendingHtml = null;
		}
	}
	
	static boolean running = false;
	static Activity currentActivity = null;
	
	@Override protected void onDestroy() {
		running = false;
		currentActivity = null;
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed()
	{
		handleBackKey();
	}
	
	/**
	 * While a video is playing, back closes the video and returns to the page; otherwise it asks
	 * whether to close the ad.
	 */
	static void handleBackKey()
	{
		if (!videoPlaying)
		{
			GLAds.getActivity().runOnUiThread(new Runnable() {
				
				public void run() {
					closeFullScreenAd();
				}
			});
		}
		else
		{
			JSInterface.handleBackKey();
		}
	}

	static long timestamp = 0;
	
	@Override
	protected void onPause()
	{
		pause();
		super.onPause();
	}
	
	@Override
	protected void onResume()
	{
		resume();
		super.onResume();
	}	
	
	/**
	 * Reports a pause unless a click was already sent, suspends a playing video, then pauses and
	 * hides the WebView; WebView.pauseTimers affects every WebView in the process.
	 */
	@SuppressLint("NewApi")
	static void pause()
	{
		if(clickSent == false){
			sendPauseEvent();
		}
		

		if (videoPlaying && GLAdFullScreen.videoView != null)
		{
			try{
				GLAdFullScreen.videoView.suspend();
			}catch (Exception e) {
			}
			
		}
		
		GLAds.getActivity().runOnUiThread(new Runnable(){
			public void run()
			{
				GLAdFullScreen.webView.pauseTimers();
				GLAdFullScreen.webView.onPause();
				GLAdFullScreen.webView.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Shows a confirmation on the current ad activity that back cannot dismiss. The positive
	 * button is labelled "No" and only dismisses; the negative button, "Yes", closes the ad and
	 * sends the finish event.
	 */
	static void closeFullScreenAd(){
		GLAds.getParentView().post(new Runnable() {
			
			public void run() {
				new AlertDialog.Builder(GLAdFullScreen.currentActivity)
				.setMessage("Close Ad?")
				.setPositiveButton("No",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								dialog.cancel();
							}

						})
				.setNegativeButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								
								// destroyFullScreenAd only posts its work, so the finish event
								// goes out before the activity actually finishes.
								GLAdFullScreen.destroyFullScreenAd();
								GLAdFullScreen.sendFinishEvent();
							}
						}).setCancelable(false).create().show();
			}
		});
	}
	
	/**
	 * Hides the WebView and resets the per-ad state. Setting the state to 2 lets show() accept a
	 * new ad and makes isInFullScreenAd false. The WebView is kept for the next ad.
	 */
	static void destroyFullScreenAd(){
		GLAds.getParentView().post(new Runnable() {
			
			public void run() {
				GLAdFullScreen.webView.setVisibility(View.GONE);
				GLAdFullScreen.layoutParams = null;
				GLAdFullScreen.backPressedInPage = false;
				GLAds.fullScreenAdState = 2;
				GLAdFullScreen.pendingHtml = null;
				GLAdFullScreen.currentActivity.finish();
			}
		});
	}
	
	/**
	 * Always resumes and shows the WebView. A playing video's VideoView is resumed only below Ice
	 * Cream Sandwich, when the WebView is hidden and the video position is non-zero, or when the
	 * visible WebView has history to go back to.
	 */
	@SuppressLint("NewApi")
	static void resume()
	{
		Runnable resumeTask = new Runnable() {
			public void run() 
			{ 						
				if (videoPlaying)
				{
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH || 
							((GLAdFullScreen.webView.getVisibility() == View.GONE) && GLAdFullScreen.videoView != null && GLAdFullScreen.videoView.getCurrentPosition() != 0) ||
							(GLAdFullScreen.webView.getVisibility() == View.VISIBLE && GLAdFullScreen.webView.canGoBack()))
					{
						if (GLAdFullScreen.videoView != null)
						{
							try{
								GLAdFullScreen.videoView.resume();
							}catch (Exception e) {
							}
							
						}
					}
				}

				GLAds.getActivity().runOnUiThread(new Runnable(){
					public void run()
					{
						
						GLAdFullScreen.webView.onResume();
						GLAdFullScreen.webView.resumeTimers();
						GLAdFullScreen.webView.setVisibility(View.VISIBLE);
						
					}
				});
			} 
		};
		GLAds.getActivity().runOnUiThread(resumeTask);
	}
	
	static native void JniNoNeedToCheckInterstitialLoadingTime();
	static String pendingHtml = null;
	/**
	 * Does nothing while the state is already 1 or no parent view exists; otherwise the HTML waits
	 * in pendingHtml until onCreate consumes it.
	 */
	static void show(String url, String htmlString, boolean isVisible)
	{
		if (GLAds.fullScreenAdState != 1 && GLAds.getParentView() != null)
		{
			pendingHtml = htmlString;
			GLAds.fullScreenAdState = 1;
			// The native call and the Activity start run 200 ms later, on the parent view's
			// thread.
			GLAds.getParentView().postDelayed((new Runnable(){
				public void run() { 				
					JniNoNeedToCheckInterstitialLoadingTime();                    
					GLAds.getActivity().startActivity(new Intent(GLAds.getActivity(), GLAdFullScreen.class));			
				} 
			}), 200);
		}
	}
	
	@SuppressLint("NewApi")
	static void setup()
	{
		if (!setupDone)
		{
			if (GLAds.getParentView() != null && GLAds.getActivity() != null)
			{
				GLAds.getActivity().runOnUiThread(new Runnable(){
					public void run()
					{
						// Root layout
						rootLayout = new RelativeLayout(GLAds.getActivity());
						LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
						GLAds.getActivity().addContentView(rootLayout, lp);
													
						// WebView
						webView = new GLAdWebView(GLAds.getActivity());
						webView.getSettings().setJavaScriptEnabled(true);
					    webView.getSettings().setLoadWithOverviewMode(true);
					    webView.getSettings().setUseWideViewPort(true);
					    webView.getSettings().setDomStorageEnabled(true);
					    webView.getSettings().setBuiltInZoomControls(true);
					    
					    // Page scripts reach playVideo and checkBackPressed through the global
					    // name "JSInterface".
					    webView.addJavascriptInterface(new JSInterface(GLAds.getActivity(), webView), "JSInterface");
					    
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						{
							GLAds.getActivity().runOnUiThread(new Runnable(){
								public void run()
								{
									webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
								}
							});
						}
						
						webView.setWebViewClient(new WebViewClient() {
							@Override
							public boolean shouldOverrideUrlLoading(WebView view, String url) {
								
								if(url.equals("libs://close_event")){
									closeFullScreenAd();
								}
								else if(url.equals("libs://open_event")){
									sendClickEvent();
								}else if(url.equals("libs://skip_event")){
									// Skip sends the finish event, then runs the same path as the
									// back key: with no video playing this asks to close the ad,
									// otherwise it closes the video.
									sendFinishEvent();
									GLAdFullScreen.backPressedInPage = true;
									handleBackKey();
								}else if(url.equals("libs://video_play_event")){
									sendClickEvent();
									videoView.start();
								}else if(url.equals("libs://video_pause_event")){
									sendClickEvent();											
									videoView.pause();
								}else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1){
									// before 4.2 every page in this view reaches all of JSInterface by reflection: other pages open outside it
									GLAds.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
								}
									else {view.loadUrl(url);
								}
								
							return true;
							}
						});
						
						webView.setWebChromeClient(new WebChromeClient() {
							@Override
							public boolean onJsAlert(WebView view, String url, String message, final android.webkit.JsResult result)
							{
								// Alerts whose message starts with "finish:" are confirmed without
								// any dialog; all others show a dialog, and dismissing it counts
								// as the ad's first click.
								if (!message.startsWith("finish:"))
								{
									AlertDialog.Builder alert = new AlertDialog.Builder(GLAds.getActivity());
									alert.setTitle("Alert");
									alert.setMessage(message);
									alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which)
										{
											if(clickSent == false){
												sendClickEvent();
											}
											
											result.confirm();
										}
									});
									alert.setCancelable(false);
									alert.setOnCancelListener(new DialogInterface.OnCancelListener(){
										public void onCancel(DialogInterface dialog)
										{
											if(clickSent == false){
												sendClickEvent();
											}
											
											result.cancel();
										}
									});
									alert.show();
								}
								else {
									result.confirm();
								}
								return true;
							}
						});
					    
					    layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
						webView.setLayoutParams(layoutParams);
						webView.setVisibility(View.GONE);
						rootLayout.addView(webView);
						
						// Places the WebView at the top-left and replaces the MATCH_PARENT size
						// set above with the GLAds content width and height.
						final int X = 0;
						final int Y = 0;
						final int Width = GLAds.getContentWidth();
						final int Height = GLAds.getContentHeight();
						
						webView.setX(X);
						webView.setY(Y);
						webView.getLayoutParams().width = Width;
						webView.getLayoutParams().height = Height;
						webView.requestLayout();	
						
						//VideoView
						videoView = new VideoView(GLAdFullScreen.currentActivity);
						videoView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
						// Index 0 draws the video under the WebView, so the WebView covers it
						// while visible.
						rootLayout.addView(videoView, 0);							
						
						// Below Honeycomb, touches on the video are handled here, and only while
						// backPressedInPage is true. For video ads a release toggles play and
						// pause; for other ads a press only counts as a click. Every touch is
						// consumed.
						if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
							videoView.setOnTouchListener(new OnTouchListener() {
								public boolean onTouch(View v, MotionEvent event) {
									
									
									if(adType == 1  && backPressedInPage == true){								
										
										if( event.getAction() == MotionEvent.ACTION_UP ){
											
											if(clickSent == false){
												sendClickEvent();
											}
											
											if(videoView.isPlaying()){												
												videoView.pause();
											}else{
												videoView.start();
											}
										}
										
									}else if(adType == 0 && backPressedInPage == true){
										if( event.getAction() == MotionEvent.ACTION_DOWN ){
											
											if(clickSent == false){
												sendClickEvent();
											}
										}
							
									}
									return true;
								}
							
							});
						}
						
						setupDone = true;
					} 
				});
			}
			else
			{
				Log.d("GLAds", "parentView is null. call setParentView first");
			}
		}
	}
	
	static class JSInterface{
		Context context;
		ViewGroup container;
	
		static String videoUrl = null;
	
		JSInterface(Context context, ViewGroup container)
		{
			this.context = context;
			this.container = container;
		}
	
		/**
		 * Does nothing while a video is flagged as playing. The thumbnail is downloaded on the
		 * calling thread before the UI runnable, so the script call waits for it. The player
		 * Activity then gets the description, title, url and the possibly null bitmap as extras.
		 */
		@JavascriptInterface
		public void playVideo(final String description, final String title, final String url, final String imageUrl){
	
			if(!GLAdFullScreen.videoPlaying){
				videoUrl = url;
				final Bitmap image = GLAdFullScreen.fetchImage(imageUrl);
				((Activity)context).runOnUiThread(new Runnable() {
					public void run() {
					
						Intent myIntent = new Intent(GLAdFullScreen.currentActivity, GLAdFullScreenVideoPlayer.class);
						myIntent.putExtra("description", description);
						myIntent.putExtra("title", title);
						myIntent.putExtra("url", url);					
						myIntent.putExtra("thumbnail", image);
					
						GLAds.getActivity().startActivity(myIntent);
					
						GLAdFullScreen.videoPlaying = true;
					}
				});
			}
		}
	
		@JavascriptInterface
		public void checkBackPressed(String backPress){
			if(backPress != null && backPress.equals("true")){
				GLAdFullScreen.backPressedInPage = true;
			}
			else{
				GLAdFullScreen.backPressedInPage = false;
			}
		}
			
		/**
		 * Clears the playing flag, hides and stops the VideoView, resumes the WebView and calls
		 * the page's on_video_close() function.
		 */
		static public void handleBackKey(){
			GLAds.getActivity().runOnUiThread(new Runnable() {
			
				public void run() {
					GLAdFullScreen.videoPlaying = false;
					GLAdFullScreen.videoView.setVisibility(View.GONE);
					GLAdFullScreen.videoView.stopPlayback();
				
					GLAdFullScreen.webView.onResume();
					GLAdFullScreen.webView.loadUrl("javascript:on_video_close();");
				}
			});
		}
	
	}
}
