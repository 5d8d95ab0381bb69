package app.util;

import android.content.Context;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;

public class Analytics {

    public static void logSquareMakerOpen(Context context) {

        try {
            Bundle params = new Bundle();
            FirebaseAnalytics.getInstance(context).a("Square_Maker", params);
        }
        catch (Exception e) {

            Crashlytics.logException(e);
        }
    }

    public static void logMiscClick(String medium, Context context) {

        try {
            Bundle params = new Bundle();
            params.putString("Misc_Click", medium);
            FirebaseAnalytics.getInstance(context).a("Misc_Click", params);
        }
        catch (Exception e) {

            Crashlytics.logException(e);
        }
    }

    public static void logExitAdView(String appName, Context context) {

        try {
            Bundle params = new Bundle();
            params.putString("App_Name", appName);
            FirebaseAnalytics.getInstance(context).a("Exit_Ad_View", params);
        }
        catch (Exception e) {

            Crashlytics.logException(e);
        }
    }

    public static void logGridMaker(String dimension, Context context) {

        try {
            Bundle params = new Bundle();
            params.putString("Dimension", dimension);
            FirebaseAnalytics.getInstance(context).a("Grid_Maker", params);
        }
        catch (Exception e) {

            Crashlytics.logException(e);
        }
    }

    public static void logPostDownload(String mediaType, Context context) {

        try {
            Bundle params = new Bundle();
            params.putString("MediaType", mediaType);
            FirebaseAnalytics.getInstance(context).a("Insta_Post_Downloads", params);
        }
        catch (Exception e) {

            Crashlytics.logException(e);
        }
    }

    public static void logStoryDownload(String mediaType, Context context) {

        try {
            Bundle params = new Bundle();
            params.putString("MediaType", mediaType);
            FirebaseAnalytics.getInstance(context).a("Insta_Story_Downloads", params);
        }
        catch (Exception e) {

            Crashlytics.logException(e);
        }
    }

    public static void logPanorama(String slides, Context context) {

        try {
            Bundle params = new Bundle();
            params.putString("Slides", slides);
            FirebaseAnalytics.getInstance(context).a("Panorama", params);
        }
        catch (Exception e) {

            Crashlytics.logException(e);
        }
    }

    public static void logMainClick(String medium, Context context) {

        try {
            Bundle params = new Bundle();
            params.putString("Main_Click", medium);
            FirebaseAnalytics.getInstance(context).a("Main_Click", params);
        }
        catch (Exception e) {

            Crashlytics.logException(e);
        }
    }
}
