/*
 * Holds a single app-wide AdMob interstitial in static state. init creates it, loadInterstitial
 * requests an ad, the show methods display it once it is loaded, and release drops it.
 */
package app.util;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Random;

import lormelin.squarepic.collagemaker.videodownloaderforinsta.photoeditor.R;

/**
 * Interstitial ads helper class
 */

public final class InterstitialHelper {

    private static InterstitialAd interstitialAd = null;

    private static int skipCount = 0;

    public static void init(final Context context) {

        // Replaces any earlier ad object. init does not load an ad, so loadInterstitial has to
        // follow.
        interstitialAd = new InterstitialAd(context);

        interstitialAd.setAdUnitId(context.getResources().getString(R.string.admob_intertitial_id));

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClosed() {

                // Requests the next ad as soon as one closes, so a later show call can find it
                // already loaded.
                loadInterstitial();
            }
        });
    }

    public static void loadInterstitial() {

        // Does nothing before init, after release, or while an ad is already loaded.
        if (interstitialAd != null && !interstitialAd.isLoaded()) {

            AdRequest.Builder ads = new AdRequest.Builder();
            ads.addTestDevice("EB67FD1EFD4F2A8B5DB4C66A20A044DF");
            interstitialAd.loadAd(ads.build());
        }
    }

    public static void showIfLoaded() {

        try {
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
        catch (Exception e) {

            e.printStackTrace();
        }
    }

    public static void showRandomly() {

        try {
            Random random = new Random();
            // nextInt(5) returns 0 to 4, so about one call in five shows the ad, and only if one
            // is loaded.
            boolean showThisTime = random.nextInt(5) == 0;
            if (showThisTime && interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
            else {
                skipCount = skipCount + 1;
            }
        }
        catch (Exception e) {

            e.printStackTrace();
        }
    }

    public static void release() {
        // Called by BillingManager once ads are removed. With the reference null, every method
        // above does nothing until init runs again.
        interstitialAd = null;
    }
}
