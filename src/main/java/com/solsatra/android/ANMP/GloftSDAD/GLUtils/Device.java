/*
 * Reports device facts: the ANDROID_ID cached by init, a UUID derived from it, and the serial,
 * language, country and OS release, which are read live from Build and the default Locale on every
 * call. init reads through SUtils's context, so SUtils.setContext must run before it.
 */
package com.solsatra.android.ANMP.GloftSDAD.GLUtils;

import android.os.Build;
import android.provider.Settings;

import java.util.Locale;
import java.util.UUID;

public class Device {
    private static String deviceId = "";

    /**
     * Reads the ANDROID_ID once. Until then, and when it is unset, the id is "".
     */
    public static void init() {
        String id = Settings.Secure.getString(SUtils.getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        deviceId = (id == null) ? "" : id;
    }

    public static String getDeviceId() {
        return deviceId;
    }

    /**
     * A stable id derived from the device id.
     */
    public static String getHDIDFV() {
        // nameUUIDFromBytes hashes the bytes, so the same device id always yields the same string;
        // GameTest relies on this to predict the value substituted into update links.
        return UUID.nameUUIDFromBytes(deviceId.getBytes()).toString();
    }

    public static String getSerial() {
        return Build.SERIAL;
    }

    public static String retrieveDeviceLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String retrieveDeviceCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getDeviceFirmware() {
        return Build.VERSION.RELEASE;
    }
}
