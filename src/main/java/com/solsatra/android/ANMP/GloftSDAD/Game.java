/*
 * Runs the game as a full-screen activity that loads the native library, builds a layout holding
 * an OpenGL surface view and a virtual keyboard, and forwards keys, sensor readings and lifecycle
 * events into native methods. Static fields cache the current activity and device facts such as
 * manufacturer, model, screen size, GL texture support and CPU data, so native code can call the
 * static helpers here for links, orientation, connectivity, toasts and exiting. onCreate builds
 * the view tree and creates the social library wrappers when their static flags say they are
 * missing. onResume first tries to start the installer activity; only when it does not start one
 * does it run the one-time setup of Device, SUtils, DataSharing, sensors and Wi-Fi. The
 * installer's result (request 100) and the social libraries' results come back through
 * onActivityResult, and onDestroy clears the static setup flags so a later instance repeats the
 * setup.
 */
package com.solsatra.android.ANMP.GloftSDAD;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.opengl.GLES10;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.solsatra.GLSocialLib.GameAPI.GameAPIAndroidGLSocialLib;
import com.solsatra.GLSocialLib.PlatformAndroid;
import com.solsatra.GLSocialLib.facebook.FacebookAndroidGLSocialLib;
import com.solsatra.android.ANMP.GloftSDAD.GLUtils.Device;
import com.solsatra.android.ANMP.GloftSDAD.GLUtils.Encrypter;
import com.solsatra.android.ANMP.GloftSDAD.GLUtils.LowProfileListener;
import com.solsatra.android.ANMP.GloftSDAD.GLUtils.SUtils;
import com.solsatra.android.ANMP.GloftSDAD.GLUtils.Tracking;
import com.solsatra.android.ANMP.GloftSDAD.GLUtils.ViewHost;
import com.solsatra.android.ANMP.GloftSDAD.GLUtils.VirtualKeyboard;
import com.solsatra.android.ANMP.GloftSDAD.PushNotification.SimplifiedAndroidUtils;
import com.solsatra.android.ANMP.GloftSDAD.installer.GameInstaller;
import com.solsatra.android.ANMP.GloftSDAD.utils.GoogleAnalyticsTracker;
import com.solsatra.glads.GLAds;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Locale;

/**
 * Implements the legacy SensorListener callbacks for accelerometer and orientation input, and
 * ViewHost, so helpers can ask which view currently has focus.
 */
public class Game extends Activity implements SensorListener, ViewHost {

    /**
     * The social library wrappers are static, so they outlive a single activity instance; onCreate
     * builds them only while sdkInitialized is false or gameApiLib is null, and onDestroy clears
     * them.
     */
    private static PlatformAndroid platform;
    private static FacebookAndroidGLSocialLib facebookLib = null;
    /**
     * Also gates onActivityResult: library results are routed only while this is true.
     */
    private static boolean sdkInitialized = false;
    private static GameAPIAndroidGLSocialLib gameApiLib = null;

    static {
        // Runs when the class is first initialized, so every native method declared below is bound
        // before any instance or static helper can call it; if loading fails the class cannot be
        // used at all.
        System.loadLibrary("sharkdash");
    }

    /**
     * Set in onCreate: on KitKat and later from the display's real size, on older releases from
     * the default display's width and height.
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    /**
     * Set only in onPause, when the screen is off and the model matches one of three listed
     * substrings; nothing in this class resets it.
     */
    public static boolean screenWasOff = false;

    public VirtualKeyboard keyboard = null;

    private static ConnectivityManager connectivityManager;
    private static DataSharing dataSharing;
    /**
     * Lazy setup guards used by onResume; being static they survive the activity, and onDestroy
     * resets them so the next instance runs the setup again.
     */
    private static boolean dataSharingInit = false;
    private static boolean deviceInit = false;
    private static boolean utilsInit = false;
    private static boolean sendInfoInit = false;

    /**
     * While false, every onResume that does not launch the installer inflates the ad layout over
     * the game and starts an OverlayTimer for it.
     */
    public static boolean overlayShown = false;
    public static int launchState = 0;
    /**
     * Holds the last value given to launchIGP, with negative values clamped to 0.
     */
    public static int igpCode = 0;


    /**
     * When this equals 2, onResume skips fetching the Wi-Fi manager.
     */
    static int deviceState = 0;
    /**
     * Filled by initToasts with 11 entries; ShowToastMessage indexes it directly, so callers must
     * pass 0 to 10 and only after onCreate has run.
     */
    private static Toast[] toasts;
    /**
     * Obtained in onResume and set to null in onStop and releaseListeners, so the Wi-Fi helpers
     * see a manager only while the activity is between those calls.
     */
    private static WifiManager wifiManager;


    public static boolean ready = false;

    /**
     * Created in onCreate and only acquired or released through keepScreenOn.
     */
    static PowerManager.WakeLock wakeLock;

    /**
     * Static so native-facing helpers can reach the surface; Exit sets it to null, and onPause
     * checks for null before using it.
     */
    public static GLSurfaceView glView = null;
    public static TelephonyManager telephony = null;

    /**
     * Records whether the last onResume started the installer, which decides whether the launch
     * tracking event fires on the next resume.
     */
    private boolean installerLaunched = false;

    /**
     * onCreate stores lowercased Build values here; the device checks below search them by
     * substring, so their patterns must be lowercase too.
     */
    public static String manufacturer = "";
    public static String model = "";
    public static String product = "";
    public static String versionName = "";
    /**
     * 1 when checkTabletDevice finds a large or bigger screen layout, else 0.
     */
    public static int tabletFlag = 0;

    /**
     * Set by GetPhoneInfo from the GL extension string; stays 0 when none of the checked
     * compression extensions is found.
     */
    public static int textureFormat = 0;
    public static int textureNpo2 = 0;


    /**
     * releaseListeners stops this listener's callbacks by listening with LISTEN_NONE.
     */
    private PhoneStateListener phoneListener = new GamePhoneStateListener(this);

    /**
     * Raw device and CPU values filled by GetPhoneInfo and handed out by the getters below; they
     * keep their defaults until that method runs.
     */
    public static String manufacturerName = "";
    public static String modelName = "";
    public static String cpuName = "";
    public static float bogoMips = 0.0f;
    public static float cpuFreq = 0.0f;
    public static String gpuName = "";

    public static boolean adsError = false;
    public static RelativeLayout rootLayout;

    /**
     * Set in onCreate before any helper that reads it; Exit sets it back to null, so the static
     * helpers that dereference it need a live activity.
     */
    public static Game activity;
    /**
     * Mirrors the system auto-rotate setting, where 1 means rotation is on; it is re-read in
     * onCreate and in each lifecycle callback before the orientation is applied.
     */
    public static int rotationSetting;

    public static void splashScreenFunc(String packageName) {
        nativeSplashScreenFunc(packageName);
    }

    /**
     * No bounds or null check: the index must be 0 to 10 and initToasts must have run.
     */
    public static void ShowToastMessage(int i) {
        toasts[i].show();
    }

    /**
     * Returns 1 when the lowercased model contains any of four listed substrings, else 0; because
     * indexOf matches anywhere, a model such as "gt-i9000b" also gives 1.
     */
    public static int DisablePlaylist() {
        int model_i9000 = model.indexOf("gt-i9000");
        int model_t959 = model.indexOf("sgh-t959");
        int model_Optimus_G = model.indexOf("shw-m110s");
        int model_Dome_NTT = model.indexOf("sc-02b");
        if (model_i9000 != -1 || model_t959 != -1 || model_Optimus_G != -1 || model_Dome_NTT != -1) {
            return 1;
        }
        return 0;
    }

    public static void OpenLinkRateGame(String sLinkIn) {
        String[] strContent;
        sLinkIn = sLinkIn.replace("FROMGAME", "SDAD");
        sLinkIn = sLinkIn.replace("FVGL", "ANMP");
        sLinkIn = sLinkIn.replace("TOGAME", "SDAD");
        sLinkIn = sLinkIn.replace("UDIDPHONE", Device.getDeviceId());
        sLinkIn = sLinkIn.replace("DEVICE_ANDROID",
                Build.MANUFACTURER + "_" + Build.MODEL);
        sLinkIn = sLinkIn.replace(" ", "");
        sLinkIn = sLinkIn.replace("COUNTRY_DETECTED",
                Locale.getDefault().getCountry());
        sLinkIn = sLinkIn.replace("FIRMWARE_ANDROID", Build.VERSION.RELEASE);

        sLinkIn = sLinkIn.replace("HDIDFV", Device.getHDIDFV());
        sLinkIn = sLinkIn.replace("GAMEVERSION", versionName);
        sLinkIn = sLinkIn.replace("LANGCODE",
                Device.retrieveDeviceLanguage());

        // The query part is sent encrypted in the "data" parameter
        strContent = sLinkIn.split("[?]");
        // split("[?]") splits at every '?', so only the text between the first and second '?' is
        // encrypted and anything after a second '?' is dropped; a link without '?' makes
        // strContent[1] throw ArrayIndexOutOfBoundsException, which is not caught here.
        String strLinkOut = strContent[0] + "?data="
                + Encrypter.crypt(strContent[1]) + "&enc=1";
        Log.d("sLinkIn:", strLinkOut);

        openBrowser(strLinkOut);

    }

    /**
     * String.replace treats each bracketed token literally rather than as a regex, so "[IGP_CODE]"
     * is swapped for "SDAD" as written; tokens missing from the link are simply left out and
     * nothing is encrypted.
     */
    public static void OpenLinkUpdateGame(String sLinkIn) {
        String imei = Device.getSerial();
        String country = Device.retrieveDeviceCountry();
        String firmware = Device.getDeviceFirmware();
        String device = Build.MANUFACTURER + "_" + Build.MODEL;
        sLinkIn = sLinkIn.replace("[IGP_CODE]", "SDAD");
        sLinkIn = sLinkIn.replace("[PLATFORM]", "ANMP");
        sLinkIn = sLinkIn.replace("[IMEI]", imei);
        sLinkIn = sLinkIn.replace("[COUNTRY]", country);
        sLinkIn = sLinkIn.replace("[FIRMWARE]", firmware);
        sLinkIn = sLinkIn.replace("[DEVICE]", device);
        sLinkIn = sLinkIn.replace("[HDIDFV]", Device.getHDIDFV());

        openBrowser(sLinkIn);
    }

    /**
     * Appends parameters with '&', so the incoming link must already hold a query. Base64.DEFAULT
     * ends its output with a newline and wraps long output, so the final replaceAll removes every
     * line break that would otherwise land in the URL.
     */
    public static void OpenLinkCustomerCare(String sLinkIn) {
        String imei = Device.getSerial();
        String hdidfv = Device.getHDIDFV();
        hdidfv = Base64.encodeToString(hdidfv.getBytes(),
                Base64.DEFAULT);
        sLinkIn += "&opref=" + Base64.encodeToString(imei.getBytes(),
                Base64.DEFAULT);
        sLinkIn += "&extra_13=" + versionName;

        sLinkIn += "&extra_15=" + hdidfv;
        sLinkIn = sLinkIn.replaceAll("\\r\\n|\\r|\\n", "");

        openBrowser(sLinkIn);
    }

    /**
     * Reads the folder saved under the installer's preferences; when the stored value is empty it
     * falls back to the fixed external path.
     */
    public static String getSDFolder() {
        String sdRoot = SUtils
                .getPreferenceString(
                        "SDFolder",
                        GameInstaller.mPreferencesName);

        if (sdRoot.equals("")) {
            sdRoot = "/sdcard/Android/data/com.solsatra.android.ANMP.GloftSDAD/files";
        }
        return sdRoot;
    }

    /**
     * Returns the app's internal files directory, or an empty string when no activity is set.
     */
    public static String getUserFolder() {
        if (activity != null) {
            return activity.getFilesDir().getAbsolutePath();
        }
        return "";
    }

    /**
     * Returns 0 unless both folder strings are non-empty; the free space itself is measured on the
     * SD folder only. Example: 1000 available blocks of 4096 bytes give 4,096,000 bytes, which is
     * 4000 KB. The final cast to int wraps for values above Integer.MAX_VALUE KB.
     */
    public static int getFreeSpaceInKBytes() {
        String sUserFolder = getUserFolder();
        String sSDFolder = getSDFolder();
        int space = 0;

        if (sUserFolder.compareTo("") != 0 && sSDFolder.compareTo("") != 0) {
            StatFs sdCardInfo = new StatFs(sSDFolder);
            // Both factors are cast to long before multiplying, since 4096 times 1,000,000 blocks
            // would overflow int.
            long bytesAvailable = (long) sdCardInfo.getBlockSize()
                    * (long) sdCardInfo.getAvailableBlocks();
            long kbAvailable = bytesAvailable / 1024;
            space = (int) kbAvailable;
        }
        return space;
    }

    /**
     * Null or empty links are ignored; any failure to start a viewer, such as no activity handling
     * the URI, is printed and swallowed, so callers get no signal.
     */
    public static void openBrowser(String sLinkIn) {
        if (sLinkIn != null && sLinkIn.length() > 0) {
            try {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
                        .parse(sLinkIn));
                GameRenderer.context.startActivity(browserIntent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns true only when the lock state changed: it acquires when asked to keep the screen on
     * and the lock is not held, and it releases in the opposite case; a request that matches the
     * current state returns false. wakeLock is created in onCreate, so calls must come after it.
     */
    public static boolean keepScreenOn(boolean keep_screen_on) {
        if (keep_screen_on && !wakeLock.isHeld()) {
            if (wakeLock == null)
                return false;
            wakeLock.acquire();
            return true;
        } else if (!keep_screen_on && wakeLock.isHeld() && wakeLock != null) {
            wakeLock.release();
            return true;
        }

        return false;
    }

    public static long GetCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Maps the ISO 639-2 code of the default locale to a game language index; unknown languages
     * fall back to 0, the same as English. Example: a pt_BR locale gives "por", so the result is
     * 5.
     */
    public static int GetPhoneLanguage() {
        final String sLang = Locale.getDefault().getISO3Language();

        if (sLang.equals("eng")) {
            return 0;
        }
        // FRENCH
        else if (sLang.equals("fra")) {
            return 1;
        }
        // SPANISH
        else if (sLang.equals("spa")) {
            return 2;
        }
        // ITALIAN
        else if (sLang.equals("ita")) {
            return 3;
        }
        // GERMAN
        else if (sLang.equals("deu")) {
            return 4;
        }
        // BRAZILIAN
        else if (sLang.equals("bra") || sLang.equals("por")) {
            return 5;
        }
        // JAPANESE
        else if (sLang.equals("jpn")) {
            return 6;
        }
        // KOREAN
        else if (sLang.equals("kor")) {
            return 7;
        }
        // CHINESE
        else if (sLang.equals("zho") || sLang.equals("cmn"))
        {
            return 8;
        }
        // RUSSIAN
        else if (sLang.equals("rus")) {
            return 9;
        }

        return 0;
    }

    /**
     * The first matching manufacturer substring decides the result. Within motorola, the
     * touch-zone models are checked before "mb525"; within htc, both the model and the product
     * substring must match. Example: manufacturer "motorola" with model "droid2 global" returns 7.
     */
    public static int getManufacture() {
        if (manufacturer.indexOf("motorola") != -1) {
            if (isNeedInvertTouchZone()) {
                return 7;
            }
            if (model.indexOf("mb525") != -1) {
                return 8;
            }
            return 1;
        } else if (manufacturer.indexOf("samsung") != -1) {
            return 2;
        } else if (manufacturer.indexOf("htc") != -1) {
            if (model.indexOf("t-mobile g2") != -1 && product.indexOf("htc_vision") != -1) {
                return 6;
            }
            return 3;
        } else if (manufacturer.indexOf("sony") != -1) {
            return 4;
        } else if (manufacturer.indexOf("sharp") != -1) {
            return 5;
        } else {
            return 0;
        }
    }

    /**
     * The texture getters return what GetPhoneInfo detected, or 0 if it has not run yet.
     */
    public static int GetTextureFormat() {
        return textureFormat;
    }

    public static int GetTextureNPO2() {
        return textureNpo2;
    }

    /**
     * Order of steps: drop the surface, move the task back, stop the listeners, finish the
     * activity, then kill the process. The first try swallows any failure, such as activity
     * already being null, so the process kill still happens.
     */
    public static void Exit() {
        try {
            glView = null;

            Game.sendAppToBackground();

            activity.releaseListeners();
            telephony = null;

            activity.finish();
            activity = null;
        } catch (Exception e) {
        }
        try {
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception ex) {
        }
    }

    /**
     * Intentionally empty; debug text passed here is discarded.
     */
    public static void PrintDebug(String str) {
    }

    /**
     * Starts the home screen instead of finishing, so the activity goes to the background and
     * receives onPause and onStop.
     */
    public static void Pause() {
        Intent homeIntent = new Intent(Intent.ACTION_MAIN).addCategory(
                Intent.CATEGORY_HOME);
        GameRenderer.context.startActivity(homeIntent);
    }

    public static String GetPhoneManufacturer() {
        return manufacturerName;
    }

    public static String GetPhoneModel() {
        return modelName;
    }

    public static String GetPhoneGPUName() {
        return gpuName;
    }

    public static float GetPhoneCPUFreq() {
        return cpuFreq;
    }

    public static String GetPhoneCPUName() {
        return cpuName;
    }

    /**
     * Converts the flag to 1 or 0 for callers that expect an int.
     */
    public static int GetAdsError() {
        return adsError ? 1 : 0;
    }

    /**
     * glGetString needs a current GL context; if the extension string is null, the resulting
     * exception is swallowed and textureFormat and textureNpo2 keep their previous values.
     */
    public static void GetPhoneInfo() {
        try {
            String exts;

            exts = GLES10.glGetString(GLES10.GL_EXTENSIONS);

            // Checked in a fixed priority order, and the first match wins. Example: a GPU that
            // lists both the ATC and the ETC1 extensions gets 2.
            if (exts.indexOf("GL_IMG_texture_compression_pvrtc", 0) >= 0) {
                textureFormat = 1;
            } else if (exts.indexOf("GL_AMD_compressed_ATC_texture", 0) >= 0) {
                textureFormat = 2;
            } else if (exts.indexOf("GL_EXT_texture_compression_dxt1", 0) >= 0) {
                textureFormat = 3;
            }

            else if (exts.indexOf("GL_OES_compressed_ETC1_RGB8_texture", 0) >= 0)
                textureFormat = 4;

            // Any extension name containing "_npot" counts as support for non-power-of-two
            // textures.
            if (exts.indexOf("_npot", 0) >= 0) {
                textureNpo2 = 1;
            } else {
                textureNpo2 = 0;
            }

        } catch (Exception e) {
        }

        manufacturerName = Build.MANUFACTURER;
        modelName = Build.MODEL;
        gpuName = GLES10.glGetString(GLES10.GL_RENDERER);

        try {
            // Keeps the text after the first colon on lines that start with "Processor" or
            // "BogoMIPS"; when several lines match, the last one wins.
            FileReader fileReader = new FileReader(new File("/proc/cpuinfo"));
            LineNumberReader lineReader = new LineNumberReader(fileReader);
            String line = "";

            while ((line = lineReader.readLine()) != null) {
                if (line.indexOf("Processor") == 0) {
                    cpuName = line.substring(line.indexOf(":") + 1).trim();
                } else if (line.indexOf("BogoMIPS") == 0) {
                    bogoMips = Float.valueOf(
                            line.substring(line.indexOf(":") + 1).trim())
                            .floatValue();
                }
            }

            lineReader.close();
            fileReader.close();

        } catch (IOException e) {
        }

        try {
            FileReader fileReader = new FileReader(new File(
                    "/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq"));
            LineNumberReader lineReader = new LineNumberReader(fileReader);

            lineReader.close();
            fileReader.close();

        } catch (IOException e) {
        }

        try {
            FileReader fileReader = new FileReader(
                    new File(
                            "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq"));
            LineNumberReader lineReader = new LineNumberReader(fileReader);

            lineReader.close();
            fileReader.close();

        } catch (IOException e) {
        }

        // Takes the first line of the kernel's maximum-frequency file, which cpufreq reports in
        // kHz, as cpuFreq.
        try {
            FileReader fileReader = new FileReader(
                    new File(
                            "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
            LineNumberReader lineReader = new LineNumberReader(fileReader);

            cpuFreq = Float.valueOf(lineReader.readLine().trim()).floatValue();

            lineReader.close();
            fileReader.close();

        } catch (IOException e) {
        }

        try {
            FileReader fileReader = new FileReader(new File("/proc/meminfo"));
            LineNumberReader lineReader = new LineNumberReader(fileReader);
            String line = "";

            while ((line = lineReader.readLine()) != null) {
            }

            lineReader.close();
            fileReader.close();

        } catch (IOException e) {
        }

    }

    /**
     * Starts the installer only while GameInstaller.sbStarted is false, passing along this
     * activity's intent extras; the result comes back to onActivityResult as request 100. If
     * starting it throws, this returns false and onResume continues with the normal game setup.
     */
    private boolean launchInstaller() {
        if (!GameInstaller.sbStarted) {

            try {
                Intent installerIntent = new Intent();
                installerIntent.setClassName(getPackageName(), getPackageName()
                        + ".installer.GameInstaller");
                installerIntent.putExtras(getIntent());
                startActivityForResult(installerIntent, 100);

                return true;

            } catch (Exception e) {
            }
        }

        return false;
    }

    /**
     * Only high or medium accuracy enables forwarding; lower accuracy turns it off, and
     * onSensorChanged then drops readings.
     */
    @Override
    public void onAccuracyChanged(int sensor, int accuracy) {
        if (accuracy == SensorManager.SENSOR_STATUS_ACCURACY_HIGH
                || accuracy == SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM)
            sensorsEnabled = true;
        else
            sensorsEnabled = false;

    }

    /**
     * Returns 1 or 0 so callers get an int instead of a boolean.
     */
    public static int isWifiEnabled() {
        return wifiManager.isWifiEnabled() ? 1 : 0;
    }

    /**
     * A nonzero value turns Wi-Fi on and zero turns it off; when the manager has been cleared by
     * onStop, nothing happens, and exceptions from the call are swallowed.
     */
    public static void enableWifi(int enabled) {
        try {
            if (wifiManager != null) {
                if (enabled != 0) {
                    wifiManager.setWifiEnabled(true);
                } else {
                    wifiManager.setWifiEnabled(false);
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Returns 1 only when an active network exists and is connected; connectivityManager is first
     * obtained in an onResume that does not launch the installer.
     */
    public static int HasConnectivity() {
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return (activeNetwork != null && activeNetwork.isConnected()) ? 1 : 0;

    }

    /**
     * Listening with LISTEN_NONE stops the phone state callbacks.
     */
    private void releaseListeners() {

        // Clearing sensorManager lets the next onResume create it and register this listener
        // again.
        if (this.sensorManager != null) {
            this.sensorManager.unregisterListener(this);
            this.sensorManager = null;
        }

        wifiManager = null;

        try {
            if (telephony != null) {
                telephony.listen(this.phoneListener, PhoneStateListener.LISTEN_NONE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Clamps negative languages to 0; the intent is built with activity but started through
     * GameRenderer.context.
     */
    public static void launchWelcomeScreen(int language) {
        if (language < 0)
            language = 0;

        Intent intent = new Intent(activity, SplashScreenActivity.class);
        intent.putExtra("language", language);
        GameRenderer.context.startActivity(intent);
    }

    /**
     * Only records the code for later reads; it starts nothing itself.
     */
    public static void launchIGP(int launchFlag) {
        if (launchFlag < 0)
            launchFlag = 0;

        igpCode = launchFlag;
    }

    /**
     * On failure the previous rotationSetting value is kept.
     */
    public final void refreshRotationSetting() {
        try {
            rotationSetting = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Works only on Gingerbread and later. With auto-rotate on and state true, either landscape
     * side is allowed; otherwise the activity is pinned to its current landscape side. When the
     * current orientation is not landscape, the requested orientation is left as it was.
     * Exceptions, such as a missing setting or a null activity, are swallowed.
     */
    public static void SetOrientationState(boolean state) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            try {
                int currentorientation = getScreenOrientation();
                int rotationSetting = Settings.System.getInt(activity.getContentResolver(),
                        Settings.System.ACCELEROMETER_ROTATION);
                if (rotationSetting == 1 && state)
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                else {
                    // Lock to the current landscape side
                    if (currentorientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                            || currentorientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)
                        activity.setRequestedOrientation(currentorientation);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Combines the configuration orientation with the display rotation to tell normal from
     * reversed orientation. Example: a landscape configuration with ROTATION_270 gives
     * REVERSE_LANDSCAPE; with no activity, or a square or undefined orientation, the result is
     * UNSPECIFIED.
     */
    public static int getScreenOrientation() {
        if (activity != null) {
            int rotation = activity.getWindowManager().getDefaultDisplay()
                    .getRotation();
            int configOrientation = activity.getResources().getConfiguration().orientation;
            if (configOrientation == Configuration.ORIENTATION_PORTRAIT) {
                return (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_270) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            } else if (configOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                return (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            }
        }
        return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    /**
     * Alias that delegates to SetOrientationState.
     */
    public static void sSetOrientationState(boolean state) {
        SetOrientationState(state);
    }

    /**
     * Returns false on every call.
     */
    public static boolean isNeedGcOnFrame() {
        return false;
    }

    /**
     * True when the model contains any of three listed substrings; getManufacture checks this
     * before its other motorola models.
     */
    public static boolean isNeedInvertTouchZone() {
        return ((model.indexOf("droid2") != -1) || (model.indexOf("milestone2") != -1) || (model.indexOf("motoa953") != -1));
    }

    /**
     * Adds the "mb525" model to the models from isNeedInvertTouchZone.
     */
    public static boolean isNeedUsedTouchZone() {
        return ((isNeedInvertTouchZone()) || (model.indexOf("mb525") != -1));
    }

    /**
     * Creates 11 short toasts; the text for slot 6 has every '|' removed. It reads the static
     * activity, which onCreate sets before calling this.
     */
    private void initToasts() {
        toasts = new Toast[11];
        toasts[0] = Toast.makeText(activity, activity.getString(R.string.dontOpenSlowerMsg), Toast.LENGTH_SHORT);
        toasts[1] = Toast.makeText(activity, activity.getString(R.string.wifi_msg_1), Toast.LENGTH_SHORT);
        toasts[2] = Toast.makeText(activity, activity.getString(R.string.wifi_msg_2), Toast.LENGTH_SHORT);
        toasts[3] = Toast.makeText(activity, activity.getString(R.string.wifi_msg_3), Toast.LENGTH_SHORT);
        toasts[4] = Toast.makeText(activity, activity.getString(R.string.wifi_msg_4), Toast.LENGTH_SHORT);

        toasts[5] = Toast.makeText(activity, activity.getString(R.string.wifi_msg_5), Toast.LENGTH_SHORT);
        toasts[7] = Toast.makeText(activity, activity.getString(R.string.wifi_msg_7), Toast.LENGTH_SHORT);
        toasts[6] = Toast.makeText(activity, activity.getString(R.string.wifi_msg_6).replace("|", ""), Toast.LENGTH_SHORT);

        toasts[8] = Toast.makeText(activity, activity.getString(R.string.wifi_msg_8), Toast.LENGTH_SHORT);
        toasts[9] = Toast.makeText(activity, activity.getString(R.string.wifi_msg_9), Toast.LENGTH_SHORT);
        toasts[10] = Toast.makeText(activity, activity.getString(R.string.wifi_msg_10), Toast.LENGTH_SHORT);
    }


    /**
     * Manufacturer code 5, the "sharp" substring, uses a home intent; every other device moves the
     * whole task to the back.
     */
    public static void sendAppToBackground() {
        if (getManufacture() == 5) {
            Intent homeIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
            GameRenderer.context.startActivity(homeIntent);
        } else {
            activity.moveTaskToBack(true);
        }
    }

    /**
     * True when the lowercased Build.MODEL contains one of three substrings, the same list onPause
     * checks.
     */
    private static boolean getIsTablet() {
        if (Build.MODEL.toLowerCase().contains("htc flyer") || Build.MODEL.toLowerCase().contains("bntv400") || Build.MODEL.toLowerCase().contains("a2107a-f")) {
            return true;
        }
        return false;
    }

    public static Activity getActivityContext() {
        return activity;
    }

    /**
     * Returns 0 when external storage is mounted, whether read-write or read-only, and 1
     * otherwise.
     */
    private static int hasSDCard() {
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return 0;
        } else {
            return 1;
        }
    }


    /**
     * Returns the versionName of the package that owns aClass, or null when the package lookup
     * fails.
     */
    public static String getVersionName(Context c, Class aClass) {
        String pkg = new ComponentName(c, aClass).getPackageName();
        String versionName = null;

        try {
            PackageInfo pi = c.getPackageManager().getPackageInfo(pkg, 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return versionName;
    }

    /**
     * Screen size constants grow from small to xlarge, so the masked comparison is true for large
     * and xlarge layouts; such layouts set tabletFlag to 1, and smaller ones set 0.
     */
    private static void checkTabletDevice(Context context) {
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
        Log.d("DeviceHelper", "device_large = " + xlarge);
        if (xlarge) {
            DisplayMetrics metrics = new DisplayMetrics();
            Activity activity = (Activity) context;
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            Log.d("DeviceHelper", "metrics.densityDpi = " + metrics.densityDpi);
            if (metrics.densityDpi == DisplayMetrics.DENSITY_DEFAULT || metrics.densityDpi == DisplayMetrics.DENSITY_HIGH
                    || metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM || metrics.densityDpi == DisplayMetrics.DENSITY_TV
                    || metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
                Log.d("DeviceHelper", "IsTabletDevice1-True");
                tabletFlag = 1;
            }
            Log.d("DeviceHelper", "IsTabletDevice2-True");
            tabletFlag = 1;
            return;
        }
        Log.d("DeviceHelper", "IsTabletDevice3-False");
        tabletFlag = 0;
    }

    /**
     * Library results are routed only after sdkInitialized is set: one request code goes to
     * facebookLib and the listed codes go to gameApiLib, and a non-cancelled 1005 also notifies
     * native code. Independently, an installer result (request 100) with any resultCode other than
     * 1 calls Exit, which kills the process.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (sdkInitialized) {
            if (facebookLib != null) {
                if (requestCode == 64206) {
                    facebookLib.onActivityResult(requestCode, resultCode, data);
                }
            }

            if (gameApiLib != null) {
                if (requestCode == 9001) {
                    gameApiLib.onActivityResult(requestCode, resultCode, data);
                } else if (requestCode == 1001) {
                    gameApiLib.onActivityResult(requestCode, resultCode, data);
                } else if (requestCode == 1002) {
                    gameApiLib.onActivityResult(requestCode, resultCode, data);
                } else if (requestCode == 1004) {
                    gameApiLib.onActivityResult(requestCode, resultCode, data);
                } else if (requestCode == 1005) {
                    gameApiLib.onActivityResult(requestCode, resultCode, data);
                    if (resultCode != Activity.RESULT_CANCELED) {
                        userPlusOneAlready();
                    }
                }
            }
        }

        // The installer finished without success
        if (requestCode == 100 && resultCode != 1)
            Exit();
    }

    /**
     * Only calls through to super, so no layout or orientation state is rebuilt here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * A non-root instance finishes at once so that a second copy does not stack on the existing
     * task. activity must be set before initToasts and SetOrientationState read it, and
     * requestWindowFeature must run before setContentView, which comes last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isTaskRoot()) {
            finish();
            return;
        }

        SUtils.setContext(this);
        // getRealSize includes areas that system bars may cover, which the older getWidth and
        // getHeight path can leave out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Display display = this.getWindowManager().getDefaultDisplay();
            Point realSize = new Point();
            display.getRealSize(realSize);
            screenWidth = realSize.x;
            screenHeight = realSize.y;
        } else {
            screenWidth = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
            screenHeight = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
        }


        // Lowercased once here so that every substring check elsewhere can use lowercase patterns.
        manufacturer = Build.MANUFACTURER.toLowerCase();
        model = Build.MODEL.toLowerCase();
        product = Build.PRODUCT.toLowerCase();

        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        checkTabletDevice(this);

        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Must come before initToasts and SetOrientationState, which read the static field.
        Game.activity = this;

        versionName = getVersionName(this, getClass());

        initToasts();

        glView = new GameGLSurfaceView(this);

        rotationSetting = 0;
        try {
            rotationSetting = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Applies the starting orientation from the auto-rotate setting before the view tree is
        // built.
        if (rotationSetting == 1) {
            SetOrientationState(true);
        } else {
            SetOrientationState(false);
        }

        SimplifiedAndroidUtils.Init(this);

        rootLayout = new RelativeLayout(this);
        // GLAds is given the root layout so that it can attach its ad views over the game.
        GLAds.setParentView(rootLayout);
        RelativeLayout.LayoutParams sf_params = new RelativeLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        sf_params.addRule(RelativeLayout.CENTER_VERTICAL);
        sf_params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        glView.setFocusable(true);
        glView.setFocusableInTouchMode(true);

        if (keyboard == null)
            keyboard = new VirtualKeyboard(this);

        // The keyboard is added first, so the GL surface is added after it and drawn above it in
        // the RelativeLayout.
        rootLayout.addView(keyboard);
        rootLayout.addView(glView, sf_params);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        PowerManager pm = (PowerManager) (Game.activity.getSystemService(Context.POWER_SERVICE));
        // FULL_WAKE_LOCK with ON_AFTER_RELEASE keeps the screen on while held; it is acquired and
        // released only through keepScreenOn.
        wakeLock = pm
                .newWakeLock(
                        PowerManager.FULL_WAKE_LOCK
                                | PowerManager.ON_AFTER_RELEASE,
                        "Game");

        // Each wrapper is built before its nativeInit call, and the flags stop the libraries from
        // being set up twice in one process until onDestroy clears them.
        if (!sdkInitialized) {
            platform = new PlatformAndroid(this);
            PlatformAndroid.nativeInit();

            facebookLib = new FacebookAndroidGLSocialLib(this, this);
            FacebookAndroidGLSocialLib.nativeInit();
            sdkInitialized = true;
        }
        if (gameApiLib == null) {
            gameApiLib = new GameAPIAndroidGLSocialLib(activity, rootLayout);
            GameAPIAndroidGLSocialLib.nativeInit();
        }
        // The content view is set last, after every child has been added to rootLayout.
        setContentView(rootLayout);
    }

    @Override
    protected void onDestroy() {
        // Resets every static setup flag and wrapper so that the next instance repeats its SDK and
        // onResume setup; the keyboard is dropped only when the activity is really finishing.
        phoneListener = null;
        super.onDestroy();
        deviceInit = false;
        utilsInit = false;
        sendInfoInit = false;
        sdkInitialized = false;
        gameApiLib = null;
        platform = null;
        facebookLib = null;
        dataSharing = null;
        dataSharingInit = false;
        if (this.isFinishing()) {
            keyboard = null;
        }
    }

    /**
     * Native entry points resolved from the library loaded in the static block.
     */
    public native static void nativeInit();

    public native static void nativeGetInfo(String URL, String KEY, String SECRET, String APPID);

    private native static void nativeAccelerator(float ax, float ay, float az);

    private native static void nativeOrientation(float ax, float ay, float az);

    private native static void nativeOnKeyDown(int keyCode);

    private native static void nativeOnKeyUp(int keyCode);

    public native static void nativeUserPlusOneAlready();

    /**
     * Polled by onPause, where 0 means native code cannot be interrupted yet.
     */
    private native static int nativeCanInterrupt();

    public native static void nativeSetTabletMode(int tabletMode);

    private native static void nativeSplashScreenFunc(String packageName);

    /**
     * Camera and focus keys go to the system. Back is swallowed while a full-screen ad shows, and
     * volume keys return false so the system adjusts the music stream chosen in onCreate. Menu and
     * search start tracking so long presses reach onKeyLongPress; every other key goes to native
     * code and is consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean lRet = true;

        if (keyCode == KeyEvent.KEYCODE_CAMERA || keyCode == KeyEvent.KEYCODE_FOCUS) {
            return super.onKeyDown(keyCode, event);
        }

        LowProfileListener.onKeyDown(this, keyCode);

        if (keyCode == KeyEvent.KEYCODE_BACK && GLAds.isInFullScreenAd())
            return true;

        if (!(keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_CAMERA)) {
            if (keyCode == KeyEvent.KEYCODE_MENU
                    || keyCode == KeyEvent.KEYCODE_SEARCH) {
                event.startTracking();
            }
            nativeOnKeyDown(keyCode);
        } else {
            lRet = false;
        }

        return lRet;
    }

    /**
     * Mirrors onKeyDown. During a full-screen ad whose library handles the back key, back goes to
     * GLAds instead of native code; volume keys return false to the system.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean lRet = true;
        if (keyCode == KeyEvent.KEYCODE_CAMERA || keyCode == KeyEvent.KEYCODE_FOCUS) {

            return super.onKeyUp(keyCode, event);
        }
        if (!(keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_CAMERA)) {
            if (keyCode == KeyEvent.KEYCODE_BACK && GLAds.isInFullScreenAd() && GLAds.handlesBackKey) {
                Log.d("HDVD Back Key", "Let GLAds handle back key");
                GLAds.handleBackKey();
            } else
                nativeOnKeyUp(keyCode);
        } else {
            lRet = false;
        }
        return lRet;
    }

    /**
     * Consumes long presses of every key except camera and focus.
     */
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_CAMERA
                || keyCode == KeyEvent.KEYCODE_FOCUS) {
            return super.onKeyLongPress(keyCode, event);
        }
        return true;
    }

    /**
     * Thin wrapper that forwards to the native notification.
     */
    private static void userPlusOneAlready() {
        nativeUserPlusOneAlready();
    }

    /**
     * Reports the activity's currently focused view, or null when none has focus.
     */
    @Override
    public View getFocusedView() {
        return getCurrentFocus();
    }

    /**
     * Tracking.init runs before the login event on every call.
     */
    public static void SendTrackingFacebook()
    {
        Tracking.init();
        Tracking.onFacebookLogin();
    }

    /**
     * Non-null only between registration in onResume and unregistration in onStop or
     * releaseListeners.
     */
    private SensorManager sensorManager;

    /**
     * Analytics records the activity start before its init call, and then the orientation is
     * re-applied from the current auto-rotate setting.
     */
    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalyticsTracker.activityStart(this);
        GoogleAnalyticsTracker.Init(getApplicationContext());
        try {
            rotationSetting = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rotationSetting == 1) {
            SetOrientationState(true);
        } else {
            SetOrientationState(false);
        }
    }

    /**
     * Unregistering sensors and dropping the Wi-Fi manager here means the next onResume registers
     * and fetches them again.
     */
    @Override
    protected void onStop() {
        if (this.sensorManager != null) {
            this.sensorManager.unregisterListener(this);
            this.sensorManager = null;
        }

        wifiManager = null;

        super.onStop();
        GoogleAnalyticsTracker.activityStop(this);
    }

    /**
     * Hands the intent to the push helper without calling setIntent, so getIntent, as used by
     * launchInstaller, still returns the launching intent.
     */
    @Override
    protected void onNewIntent(Intent i) {
        SimplifiedAndroidUtils.onNewIntent(i);
    }

    /**
     * Re-reads auto-rotate, since the user may have changed it while the activity was stopped.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        try {
            rotationSetting = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rotationSetting == 1) {
            SetOrientationState(true);
        } else {
            SetOrientationState(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Records screen-off only for the three listed models when the pause is caused by the
        // screen turning off.
        if (!((PowerManager) getSystemService(Context.POWER_SERVICE)).isScreenOn()) {
            if ((Build.MODEL.toLowerCase().contains("htc flyer") || Build.MODEL.toLowerCase().contains("bntv400") || Build.MODEL.toLowerCase().contains("a2107a-f"))) {
                screenWasOff = true;
            }
        }
        // The surface is told it lost focus before ads pause and before native code is polled.
        if (Game.glView != null) {
            Game.glView.onWindowFocusChanged(false);
        }

        GLAds.pause();
        // Give the native side up to 300 ms to reach an interruptible state
        int time_slept = 0;
        // Each loop waits 20 ms, and after 15 waits time_slept reaches 300 and the loop ends
        // whether or not native code is ready; the wait blocks the UI thread. Example: ready on
        // the fourth poll means about 60 ms of waiting.
        while (nativeCanInterrupt() == 0) {
            time_slept += 20;
            try {
                Thread.sleep(20);
            } catch (Exception e) {
            }
            if (time_slept >= 300) {
                break;
            }
        }

        if (Game.glView != null) {
            Game.glView.requestFocus();
        }
        LowProfileListener.unRegisterListener(this);
        if (Game.glView != null) {
            // The surface is paused only after the native wait above.
            Game.glView.onPause();
        }

        try {
            rotationSetting = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rotationSetting == 1) {
            SetOrientationState(true);
        } else {
            SetOrientationState(false);
        }
        // The keyboard is dropped here only when the activity is finishing, matching onDestroy.
        if (this.isFinishing()) {
            keyboard = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Game.glView != null) {
            Game.glView.requestFocus();
        }

        GLAds.resume();

        try {
            rotationSetting = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Unlike SetOrientationState, auto-rotate off locks to plain landscape here rather than to
        // the current landscape side.
        if (rotationSetting == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // Fires the launch tracking event once the installer has run, unless the previous resume
        // was the one that launched it.
        if (GameInstaller.sbStarted && !installerLaunched) {
            Tracking.setFlag(17);
            Tracking.onLaunchGame();
        }

        // When the installer starts, the rest of the setup is skipped; it runs on the resume after
        // the installer returns with success, since any other result exits.
        if (launchInstaller()) {
            installerLaunched = true;
        } else {
            installerLaunched = false;

            // glView is not null-checked here, so onCreate must have created it.
            Game.glView.onWindowFocusChanged(true);
            LowProfileListener.makeActivityImmersive(this);
            LowProfileListener.registerListener(this);
            if (connectivityManager == null) {
                connectivityManager = (ConnectivityManager) this
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
            }
            if (sendInfoInit == false) {
                SendInfo.setContext(this);
                sendInfoInit = true;
            }

            if (deviceInit == false) {
                Device.init();
                deviceInit = true;
            }
            if (utilsInit == false) {
                if (SUtils.getContext() == null) {
                    SUtils.setContext(this);
                }
                SUtils.init();
                utilsInit = true;
            }

            if (overlayShown == false) {

                // The ad layout fills the root and is added after the GL view, so it is drawn
                // above the game until OverlayTimer handles it.
                RelativeLayout.LayoutParams rl_params = new RelativeLayout.LayoutParams(
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT);
                rl_params.addRule(RelativeLayout.CENTER_VERTICAL);
                rl_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                LayoutInflater inflater = this.getLayoutInflater();
                View layout = inflater.inflate(R.layout.ad, null);
                rootLayout.addView(layout, rl_params);
                new OverlayTimer(this, 1000L, 1000L, layout)
                        .start();
            }

            glView.onResume();

            // If DataSharing has no context yet it is first given the SUtils one, which the block
            // above has just ensured; it is then re-initialized with this activity before its
            // native init runs.
            if (dataSharingInit == false) {
                if (DataSharing.getContext() == null) {
                    DataSharing.init(SUtils.getContext());
                }

                dataSharing = new DataSharing();
                DataSharing.init(this);

                DataSharing.doNativeInit();
                dataSharingInit = true;
            }

            // Uses the legacy API with a bitmask of accelerometer and orientation at game rate;
            // readings reach native code only after onAccuracyChanged enables them.
            if (sensorManager == null) {
                sensorManager = (SensorManager) this
                        .getSystemService(Context.SENSOR_SERVICE);
                sensorManager.registerListener(this, SensorManager.SENSOR_ACCELEROMETER
                        | SensorManager.SENSOR_ORIENTATION, SensorManager.SENSOR_DELAY_GAME);
            }

            if (Game.deviceState != 2) {
                if (wifiManager == null) {
                    wifiManager = (WifiManager) this
                            .getSystemService(Context.WIFI_SERVICE);
                }
                // Requests a collection after setup, which the runtime may ignore.
                System.gc();

            }

        }

    }

    /**
     * Starts false, so readings are dropped until an accuracy callback reports medium or high.
     */
    private boolean sensorsEnabled = false;

    @Override
    public void onSensorChanged(int sensor, float[] values) {
        // Synchronized on the activity so readings reach native code one at a time; values[0] to
        // values[2] are passed as the three axes.
        synchronized (this) {
            if (sensor == SensorManager.SENSOR_ACCELEROMETER && sensorsEnabled) {
                nativeAccelerator(values[0], values[1], values[2]);
            } else if (sensor == SensorManager.SENSOR_ORIENTATION
                    && sensorsEnabled) {
                nativeOrientation(values[0], values[1], values[2]);
            }
        }
    }

    @Override
    public void onUserInteraction() {
        // On KitKat and later each user interaction re-applies immersive mode, since system bars
        // can come back after a touch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LowProfileListener.makeActivityImmersive(this);
        }
    }

    @Override
    public boolean onSearchRequested() {
        // Returning false stops the system search UI from opening over the game.
        return false;
    }

    /**
     * Intentionally empty; host events need no handling here.
     */
    @Override
    public void onHostEvent() {
    }

}
