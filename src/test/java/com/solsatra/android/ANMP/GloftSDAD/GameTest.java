/*
 * Tests Game's behavior. Every Game starts GameInstaller for a result with request code 100 as
 * soon as it is set up. setUp captures that intent and clears the started-activity queue, so later
 * checks see only what a test triggers. Static flags shared across tests are reset first, and
 * tearDown restores the default Locale that the language test changes.
 */
package com.solsatra.android.ANMP.GloftSDAD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.solsatra.android.ANMP.GloftSDAD.GLUtils.Device;
import com.solsatra.android.ANMP.GloftSDAD.GLUtils.VirtualKeyboard;
import com.solsatra.android.ANMP.GloftSDAD.installer.GameInstaller;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLog.LogItem;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    /**
     * Captured when the test instance is built, before any test changes the Locale.
     */
    private final Locale defaultLocale = Locale.getDefault();
    private ActivityController<Game> controller;
    private Game game;
    private Intent installerIntent;

    @Before
    public void setUp() {
        // Game reads these statics, so without a reset one test's installer or overlay state would
        // carry into the next.
        GameInstaller.sbStarted = false;
        Game.overlayShown = false;
        // Fixes the auto-rotate system setting at 0 before Game starts, so every run reads the
        // same value.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0);
        controller = Robolectric.buildActivity(Game.class).setup();
        game = controller.get();
        ShadowActivity.IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(GameInstaller.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(100, request.requestCode);
        installerIntent = request.intent;
        // After clearing, getNextStartedActivity returns only activities the test itself starts.
        shadowOf(game).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        Locale.setDefault(defaultLocale);
    }

    @Test
    public void launchRunsInstallerThenShowsGameWithOverlayForOneSecond() {
        // Game already reports the SD folder path before the installer has run.
        assertEquals("/sdcard/Android/data/com.solsatra.android.ANMP.GloftSDAD/files", Game.getSDFolder());

        GameInstaller installer = Robolectric.buildActivity(GameInstaller.class, installerIntent).setup().get();
        // Result 1 means the folder exists and its path was stored, and the next check reads that
        // stored path back through Game.
        assertEquals(1, shadowOf(installer).getResultCode());
        assertTrue(installer.isFinishing());
        assertEquals(installer.getExternalFilesDir(null).getAbsolutePath(), Game.getSDFolder());

        // Result 1 followed by pause and resume builds the layout: VirtualKeyboard, the GL view
        // and a third child, the overlay.
        shadowOf(game).receiveResult(installerIntent, 1, null);
        controller.pause().resume();
        RelativeLayout root = Game.rootLayout;
        assertEquals(3, root.getChildCount());
        assertTrue(root.getChildAt(0) instanceof VirtualKeyboard);
        assertTrue(root.getChildAt(1) == Game.glView);

        // 1100 ms lets the OverlayTimer finish; it removes the overlay, leaving two children, and
        // sets overlayShown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(2, root.getChildCount());
        assertTrue(Game.overlayShown);
        assertFalse(game.isFinishing());
    }

    @Test
    public void sensorListenerIsRegisteredPastTheInstallerUntilStop() {
        SensorManager sensors = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
        // The shadow sensor manager has no sensors by default, so an accelerometer is added for
        // Game to register with.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        assertTrue(shadowOf(sensors).getListeners().isEmpty());

        Robolectric.buildActivity(GameInstaller.class, installerIntent).setup();
        shadowOf(game).receiveResult(installerIntent, 1, null);
        controller.pause().resume();
        // Exactly one listener after the installer result and resume, and none left after stop.
        assertEquals(1, shadowOf(sensors).getListeners().size());

        controller.pause().stop();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void failedInstallerEndsTheGame() {
        // Result 0 from the installer makes Game finish.
        shadowOf(game).receiveResult(installerIntent, 0, null);
        assertTrue(game.isFinishing());
    }

    @Test
    public void linksGoToTheBrowserWithTheirPlaceholdersFilled() {
        // FROMGAME, GAMEVERSION and LANGCODE become SDAD, 1.0 and the locale's language. The whole
        // query is then Base64 encoded after data= and followed by enc=1; with an English locale
        // the decoded query is g=SDAD&v=1.0&l=en.
        Game.OpenLinkRateGame("http://rate.test/r?g=FROMGAME&v=GAMEVERSION&l=LANGCODE");
        String rate = shadowOf(game).getNextStartedActivity().getDataString();
        assertTrue(rate, rate.startsWith("http://rate.test/r?data=") && rate.endsWith("&enc=1"));
        // Removes the fixed prefix and suffix, leaving only the encoded query.
        String data = rate.substring("http://rate.test/r?data=".length(), rate.length() - "&enc=1".length());
        assertEquals("g=SDAD&v=1.0&l=" + Locale.getDefault().getLanguage(),
                new String(Base64.decode(data, Base64.URL_SAFE)));

        // Update links keep their query readable: [IGP_CODE], [PLATFORM] and [HDIDFV] are replaced
        // where they stand.
        Game.OpenLinkUpdateGame("http://update.test/u?c=[IGP_CODE]&p=[PLATFORM]&h=[HDIDFV]");
        assertEquals("http://update.test/u?c=SDAD&p=ANMP&h=" + Device.getHDIDFV(),
                shadowOf(game).getNextStartedActivity().getDataString());

        // Customer care links keep their own query and get opref and extra parameters appended;
        // the check also asserts that no line break ends up in the URL.
        Game.OpenLinkCustomerCare("http://care.test/c?a=1");
        String care = shadowOf(game).getNextStartedActivity().getDataString();
        assertTrue(care, care.startsWith("http://care.test/c?a=1&opref=") && care.contains("&extra_13=1.0&extra_15="));
        assertFalse(care.contains("\n"));

        // An empty URL starts no activity.
        Game.openBrowser("");
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void phoneLanguageMapsToTheEngineNumbers() {
        // French gives 1 and Brazilian Portuguese 5, the same positions as in GLAds.languageCodes,
        // so the country is ignored; an unlisted language such as Dutch falls back to 0.
        Locale.setDefault(Locale.FRENCH);
        assertEquals(1, Game.GetPhoneLanguage());
        Locale.setDefault(new Locale("pt", "BR"));
        assertEquals(5, Game.GetPhoneLanguage());
        Locale.setDefault(new Locale("nl"));
        assertEquals(0, Game.GetPhoneLanguage());
    }

    @Test
    public void manufacturerCodesFollowModelRules() {
        // Overwrites Game's static device fields. For motorola, milestone2 gives 7 and mb525 gives
        // 8; for htc with model t-mobile g2 the code is 6 only when product is htc_vision, and 3
        // otherwise.
        Game.manufacturer = "motorola";
        Game.model = "milestone2";
        assertEquals(7, Game.getManufacture());
        Game.model = "mb525";
        assertEquals(8, Game.getManufacture());
        Game.manufacturer = "htc";
        Game.model = "t-mobile g2";
        Game.product = "htc_vision";
        assertEquals(6, Game.getManufacture());
        Game.product = "other";
        assertEquals(3, Game.getManufacture());
    }

    @Test
    public void keepScreenOnOnlyReportsAChange() {
        // keepScreenOn reports whether the state changed: asking for the current state again
        // returns false.
        assertTrue(Game.keepScreenOn(true));
        assertFalse(Game.keepScreenOn(true));
        assertTrue(Game.keepScreenOn(false));
        assertFalse(Game.keepScreenOn(false));
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeConfigurationGivesLandscape() {
        // The land qualifier gives a landscape configuration, which getScreenOrientation reports
        // as SCREEN_ORIENTATION_LANDSCAPE.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, Game.getScreenOrientation());
    }

    @Test
    public void volumeKeysAreLeftToTheSystem() {
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        // Volume keys are not consumed (false), so the system still adjusts the volume; back is
        // consumed (true).
        assertFalse(game.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, event));
        assertFalse(game.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, event));
        assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    @Test
    public void wifiToastDropsItsMarks() {
        // Message 6 shows wifi_msg_6 with every '|' removed.
        Game.ShowToastMessage(6);
        String text = ShadowToast.getTextOfLatestToast();
        assertEquals(game.getString(R.string.wifi_msg_6).replace("|", ""), text);
        assertFalse(text.contains("|"));
    }

    @Test
    public void welcomeScreenStartsAndClosesOnTap() {
        // A language of -1 arrives as extra language 0 in the splash intent.
        Game.launchWelcomeScreen(-1);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, intent.getIntExtra("language", -1));

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get();
        ((android.view.ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void resultsReachTheSocialLibrariesByRequestCode() {
        // Routes results by request code: 64206 reaches the FacebookGLSocialLib log and 1005 the
        // GameAPIGLSocialLib log, while 1234 reaches neither, so GameAPI logs only one
        // onActivityResult.
        game.onActivityResult(64206, -1, null);
        game.onActivityResult(1005, -1, null);
        game.onActivityResult(1234, -1, null);
        assertEquals("onActivityResult 64206 -1", lastMessage("FacebookGLSocialLib"));
        assertEquals("onActivityResult 1005 -1", lastMessage("GameAPIGLSocialLib"));
        assertEquals(1, ShadowLog.getLogsForTag("GameAPIGLSocialLib").stream()
                .filter(item -> item.msg.startsWith("onActivityResult")).count());
    }

    /**
     * Expects at least one entry for the tag; an empty list throws.
     */
    private static String lastMessage(String tag) {
        List<LogItem> logs = ShadowLog.getLogsForTag(tag);
        return logs.get(logs.size() - 1).msg;
    }
}
