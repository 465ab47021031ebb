/*
 * Keeps one application-wide Context in a static field so static helpers can reach system services
 * and preferences. getPreferenceString throws a NullPointerException if it is called before
 * setContext.
 */
package com.solsatra.android.GAND.GloftTTHP.GLUtils;

import android.content.Context;

public class SUtils {
    private static Context context = null;

    public static void setContext(Context ctx) {
        context = ctx;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Returns "" when the key is absent.
     */
    public static String getPreferenceString(String key, String prefsName) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, "");
    }
}
