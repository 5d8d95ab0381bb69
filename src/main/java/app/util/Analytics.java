/*
 * Wraps Firebase Analytics with one static method per app event. Each method builds a Bundle with
 * at most one string parameter, logs it under a fixed event name, and sends any exception to
 * Crashlytics rather than letting it reach the caller.
 */
package app.util;

import android.content.Context;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;

public class Analytics {

    public static void logSquareMakerOpen(Context context) {

        try {
            // The Bundle stays empty because this event carries no parameters.
            Bundle params = new Bundle();
            FirebaseAnalytics.getInstance(context).logEvent("Square_Maker", params);
        }
        catch (Exception e) {

            Crashlytics.logException(e);
        }
    }

    public static void logMiscClick(String medium, Context context) {

        try {
            Bundle params = new Bundle();
            // The parameter key is the same as the event name, so the clicked medium is stored
            // under Misc_Click.
            params.putString("Misc_Click", medium);
            FirebaseAnalytics.getInstance(context).logEvent("Misc_Click", params);
        }
        catch (Exception e) {

            Crashlytics.logException(e);
        }
    }

    public static void logExitAdView(String appName, Context context) {

        try {
            Bundle params = new Bundle();
            // Records the promoted app's name. AdsDialog calls this when its install button is
            // pressed.
            params.putString("App_Name", appName);
            FirebaseAnalytics.getInstance(context).logEvent("Exit_Ad_View", params);
        }
        catch (Exception e) {

            Crashlytics.logException(e);
        }
    }

    public static void logGridMaker(String dimension, Context context) {

        try {
            Bundle params = new Bundle();
            // The dimension text is passed through exactly as the caller formats it.
            params.putString("Dimension", dimension);
            FirebaseAnalytics.getInstance(context).logEvent("Grid_Maker", params);
        }
        catch (Exception e) {

            Crashlytics.logException(e);
        }
    }

    public static void logPostDownload(String mediaType, Context context) {

        try {
            Bundle params = new Bundle();
            params.putString("MediaType", mediaType);
            // Post and story downloads share the MediaType key but log under different event
            // names, so each can be counted on its own.
            FirebaseAnalytics.getInstance(context).logEvent("Insta_Post_Downloads", params);
        }
        catch (Exception e) {

            Crashlytics.logException(e);
        }
    }

    public static void logStoryDownload(String mediaType, Context context) {

        try {
            Bundle params = new Bundle();
            params.putString("MediaType", mediaType);
            FirebaseAnalytics.getInstance(context).logEvent("Insta_Story_Downloads", params);
        }
        catch (Exception e) {

            Crashlytics.logException(e);
        }
    }

    public static void logPanorama(String slides, Context context) {

        try {
            Bundle params = new Bundle();
            // slides travels as a string, so callers must turn a slide count into text before
            // passing it.
            params.putString("Slides", slides);
            FirebaseAnalytics.getInstance(context).logEvent("Panorama", params);
        }
        catch (Exception e) {

            Crashlytics.logException(e);
        }
    }

    public static void logMainClick(String medium, Context context) {

        try {
            Bundle params = new Bundle();
            params.putString("Main_Click", medium);
            FirebaseAnalytics.getInstance(context).logEvent("Main_Click", params);
        }
        catch (Exception e) {

            Crashlytics.logException(e);
        }
    }
}
