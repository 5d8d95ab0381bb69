/*
 * Keeps a process-wide reference to the Application and one PreferenceManager made at startup, so
 * other code reaches the stored Instagram session through getInstance().getPreferenceManager().
 * Being logged in is worked out only from whether a cookie is stored.
 */
package lormelin.squarepic.collagemaker.videodownloaderforinsta.photoeditor.activity;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The application: keeps the Instagram login in its preference manager
 */
public class MainApplication extends Application {

    private static MainApplication instance;
    private PreferenceManager preferenceManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line has run.
        instance = this;
        preferenceManager = new PreferenceManager(this);
    }

    public static MainApplication getInstance() {
        return instance;
    }

    public PreferenceManager getPreferenceManager() {
        return preferenceManager;
    }

    /** The login state and the session cookie, kept in SharedPreferences. */
    public static class PreferenceManager {

        private static final String KEY_COOKIE = "cookie";
        private final SharedPreferences prefs;

        PreferenceManager(Context context) {
            // The "InstaLogin" file is private mode, so only this app can read it.
            prefs = context.getSharedPreferences("InstaLogin", Context.MODE_PRIVATE);
        }

        public boolean isLoggedIn() {
            // Logged in just means a non-empty cookie is stored; nothing checks that the session
            // is still valid.
            return !TextUtils.isEmpty(getCookie());
        }

        public String getCookie() {
            return prefs.getString(KEY_COOKIE, "");
        }

        /** Keeps the cookie of a signed-in session; null or empty logs out. */
        public void setCookie(String cookie) {
            // putString with null removes the key, so getCookie then falls back to its "" default.
            // apply updates the in-memory value at once and writes to disk in the background.
            prefs.edit().putString(KEY_COOKIE, cookie).apply();
        }
    }
}
