/*
 * Holds the device identifier and a browser-style user-agent string in static fields that init
 * fills from the telephony service and Build. The getters return empty strings until init has run,
 * and init needs SUtils.setContext to have been called first.
 */
package com.solsatra.android.GAND.GloftTTHP.GLUtils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class Device {
    private static String imei = "";
    private static String userAgent = "";

    /**
     * Reads the device facts through the context that SUtils.setContext kept.
     */
    public static void init() {
        TelephonyManager telephonyManager = (TelephonyManager) SUtils.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        imei = telephonyManager.getDeviceId();
        // Built from the OS release, manufacturer, model and build id, in that order.
        userAgent = "Mozilla/5.0 (Linux; U; Android " + Build.VERSION.RELEASE + "; " + Build.MANUFACTURER + " "
                + Build.MODEL + " Build/" + Build.ID + ")";
    }

    public static String getIMEI() {
        return imei;
    }

    public static String getUserAgent() {
        return userAgent;
    }

    public static byte[] getDefaultBytes() {
        return new byte[0];
    }
}
