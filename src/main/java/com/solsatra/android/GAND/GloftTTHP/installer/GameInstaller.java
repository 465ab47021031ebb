/*
 * Sets the static sbStarted flag, which Game consults before setting itself up. It then starts the
 * Game activity by class name in the same package and finishes itself, so Back does not return
 * here.
 */
package com.solsatra.android.GAND.GloftTTHP.installer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Runs before the first start of Game in a process, then hands over to it.
 */
public class GameInstaller extends Activity {
    public static boolean sbStarted = false;
    /**
     * Name of the game's SharedPreferences file.
     */
    public static String mPreferencesName = "GloftTTHP";

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        sbStarted = true;

        Intent intent = new Intent();
        intent.setClassName(getPackageName(), getPackageName() + ".Game");
        startActivity(intent);
        finish();
    }
}
