/*
 * Keeps one ads-removed flag in a private preferences file, behind a single instance that is
 * created lazily and shared across the process.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences data to save at local
 */

public class AdsPreferences {

    /**
     * Built on the first getInstance call with the context passed at that time. Contexts passed on
     * later calls are ignored.
     */
    private static AdsPreferences adsPreferences = null;

    private SharedPreferences prefs = null;
    private SharedPreferences.Editor editor = null;

    private AdsPreferences(Context context) {

        prefs = context.getSharedPreferences("AdsNO", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public static AdsPreferences getInstance(Context context) {

        if (adsPreferences == null) {
            adsPreferences = new AdsPreferences(context);
        }

        return adsPreferences;
    }

    public void setAdsRemoved(boolean removed) {

        if (editor != null) {
            editor.putBoolean("value", removed);
            // commit writes synchronously, so the flag is on disk before this method returns.
            editor.commit();
        }
    }

    public boolean isAdsRemoved() {

        if (prefs != null) {
            return prefs.getBoolean("value", false);
        }

        return false;
    }
}
