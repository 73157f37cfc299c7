/*
 * Tests the full-screen ad flow inside a running Game. show starts the GLAdFullScreen activity
 * shortly afterwards; the test builds that activity from the captured intent and checks the shared
 * static webView and GLAds state. setUp resets fullScreenAdState to 2 and videoPlaying to false,
 * because these statics outlive each test.
 */
package com.solsatra.glads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.JsResult;
import android.webkit.WebViewClient;

import com.solsatra.android.ANMP.GloftSDAD.Game;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GLAdFullScreenTest {
	private ActivityController<Game> controller;
	private Game game;
	
	@Before
	public void setUp() {
		GLAds.fullScreenAdState = 2;
		GLAdFullScreen.videoPlaying = false;
		controller = Robolectric.buildActivity(Game.class).setup();
		game = controller.get();
		shadowOf(game).clearNextStartedActivities();
	}
	
	/**
	 * Advances the main looper 200 ms so the start requested by show has happened. The activity is
	 * only created, not resumed, yet its web view already holds the given HTML.
	 */
	private GLAdFullScreen showAd(String html) {
		GLAdFullScreen.show("http://ad.test/", html, true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(GLAdFullScreen.class.getName(), intent.getComponent().getClassName());
		GLAdFullScreen ad = Robolectric.buildActivity(GLAdFullScreen.class, intent).create().get();
		assertFalse(ad.isFinishing());
		assertEquals(html, shadowOf(GLAdFullScreen.webView).getLastLoadDataWithBaseURL().data);
		return ad;
	}
	
	@Test
	public void fullScreenAdShowsTracksAndClosesOnBack() {
		GLAdFullScreen ad = showAd("<html><body>first</body></html>");
		// State is 1 while the ad is on, and Game passes the back key to the ad, returning true.
		assertEquals(1, GLAds.fullScreenAdState);
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		
		// A second show while an ad is on starts no new activity.
		GLAdFullScreen.show("http://ad.test/", "<html>second</html>", true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertNull(shadowOf(game).getNextStartedActivity());
		
		// The JSON's creative_id, campaign_id, location_id and ad fill the logged event; the event
		// and action codes are set by GLAdFullScreen itself.
		GLAdFullScreen.handleTrackEvent("{\"creative_id\":11,\"campaign_id\":22,\"location_id\":33,\"ad\":\"video\"}");
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("GLAds");
		String event = logs.get(logs.size() - 1).msg;
		assertTrue(event, event.contains("eventCode=165063 actionCode=0 creativeId=11 campaignId=22 locationId=33 adType=video"));
		
		// Back inside the ad asks "Close Ad?"; the negative button closes it, state returns to 2
		// and the activity finishes.
		ad.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Close Ad?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, GLAds.fullScreenAdState);
		assertTrue(ad.isFinishing());
		
		showAd("<html><body>next</body></html>");
		assertTrue(shadowOf(GLAdFullScreen.webView).getWebViewClient()
				.shouldOverrideUrlLoading(GLAdFullScreen.webView, "libs://video_play_event"));
	}
	
	@Test
	public void otherPagesOpenOutsideTheAdBefore17AndFinishAlertsReturn() {
		showAd("<html><body>ad</body></html>");
		WebViewClient client = shadowOf(GLAdFullScreen.webView).getWebViewClient();
		int sdk = Build.VERSION.SDK_INT;
		// SDK_INT is changed by reflection and restored in finally so later code sees the real
		// value.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 16);
		try {
			assertTrue(client.shouldOverrideUrlLoading(GLAdFullScreen.webView, "http://advertiser.test/old"));
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
		// Below API 17 an ordinary link opens outside the ad through ACTION_VIEW, and the web view
		// loads nothing; at the real SDK level the view loads the link itself.
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://advertiser.test/old", intent.getDataString());
		assertNull(shadowOf(GLAdFullScreen.webView).getLastLoadedUrl());
		client.shouldOverrideUrlLoading(GLAdFullScreen.webView, "http://advertiser.test/new");
		assertEquals("http://advertiser.test/new", shadowOf(GLAdFullScreen.webView).getLastLoadedUrl());
		
		boolean[] returned = {false};
		// A JavaScript alert blocks the page until its JsResult completes, so a finish: message
		// must still complete it.
		JsResult result = new JsResult(r -> returned[0] = true);
		shadowOf(GLAdFullScreen.webView).getWebChromeClient().onJsAlert(GLAdFullScreen.webView, "", "finish:done", result);
		assertTrue(returned[0]);
	}
	
	@Test
	public void adAfterGameIsRecreatedShowsInTheNewWindow() {
		showAd("<html><body>first</body></html>");
		// Destroying the ad returns the state to 2 before Game is recreated.
		GLAdFullScreen.destroyFullScreenAd();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, GLAds.fullScreenAdState);
		
		game = controller.recreate().get();
		shadowOf(game).clearNextStartedActivities();
		showAd("<html><body>second</body></html>");
		// The new ad's web view must hang under the recreated Game's decor view, not the destroyed
		// one's.
		assertTrue(GLAdFullScreen.webView.getRootView() == game.getWindow().getDecorView());
	}
	
	@Test
	public void videoPlaysOneAtATime() {
		// The bridge is built directly on the game. playVideo starts the player with the url extra
		// and sets videoPlaying, a second call while playing starts nothing, and destroying the
		// player clears the flag.
		GLAdFullScreen.JSInterface bridge = new GLAdFullScreen.JSInterface(game, null);
		bridge.playVideo("about", "Trailer", "http://ad.test/v.mp4", "");
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(GLAdFullScreenVideoPlayer.class.getName(), intent.getComponent().getClassName());
		assertEquals("http://ad.test/v.mp4", intent.getStringExtra("url"));
		assertTrue(GLAdFullScreen.videoPlaying);
		
		bridge.playVideo("about", "Other", "http://ad.test/w.mp4", "");
		assertNull(shadowOf(game).getNextStartedActivity());
		
		ActivityController<GLAdFullScreenVideoPlayer> player = Robolectric.buildActivity(GLAdFullScreenVideoPlayer.class, intent).setup();
		assertEquals("Trailer", player.get().getTitle().toString());
		player.destroy();
		assertFalse(GLAdFullScreen.videoPlaying);
	}
}
