/*
 * Stores the device id once through init and adds it to each launch log line. An onLaunchGame call
 * made before init logs "device null".
 */
package com.solsatra.android.GAND.GloftTTHP.installer.utils;

import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * Launch tracking. No tracking server is rebuilt here: each event is written to the game's log
 * (tag "GAME") instead of being sent.
 */
public class Tracking {
    private static String deviceId = null;

    public static void init(TelephonyManager telephonyManager) {
        deviceId = telephonyManager.getDeviceId();
    }

    public static void onLaunchGame() {
        Log.i("GAME", "Tracking event: launch game, device " + deviceId);
    }
}
