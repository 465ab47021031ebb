/*
 * Receives battery broadcasts and passes the low and okay changes to Game.keepScreenOn. The Game
 * handed to the constructor is not kept, and any other action is ignored.
 */
package com.solsatra.android.GAND.GloftTTHP;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Lets the screen go while the battery is low and keeps it on again once it is okay.
 */
public class GameBatteryReceiver extends BroadcastReceiver {

    public GameBatteryReceiver(Game game) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BATTERY_LOW.equals(intent.getAction())) {
            Game.keepScreenOn(false);
        } else if (Intent.ACTION_BATTERY_OKAY.equals(intent.getAction())) {
            Game.keepScreenOn(true);
        }
    }
}
