/*
 * Reads this copy's licence string from the game's private preferences file, named by
 * GameInstaller.mPreferencesName, through the activity passed to the constructor.
 */
package com.solsatra.android.GAND.GloftTTHP.DRM.Gloft;

import android.app.Activity;
import android.content.Context;

import com.solsatra.android.GAND.GloftTTHP.installer.GameInstaller;

/**
 * The licence of this copy, as the game's preferences hold it. Nothing here grants one.
 */
public class GloftDRM {
    private Activity activity;

    public GloftDRM(Activity activity) {
        this.activity = activity;
    }

    public String getDrmString() throws Exception {
        String drmString = activity.getSharedPreferences(GameInstaller.mPreferencesName, Context.MODE_PRIVATE)
                .getString("DrmString", null);
        // Null means no "DrmString" entry was ever written, and the caller gets an exception for
        // it; a stored empty string is still returned.
        if (drmString == null) {
            throw new Exception("GloftDRM: no licence is held for this copy");
        }
        return drmString;
    }
}
