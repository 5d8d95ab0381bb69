/*
 * Stand-in for the Google Mobile Ads SDK (a service, not rebuilt here): no ad ever loads.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

/** Native ad loader: nothing is ever handed to the loaded-ad listener. */
public class AdLoader {

    private AdLoader() {
    }

    public void loadAd(AdRequest request) {
        // no fill: the listener is never called
    }

    public static class Builder {

        public Builder(Context context, String adUnitId) {
        }

        /**
         * Drops the listener, which the real builder keeps for the loaded ad.
         */
        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader();
        }
    }
}
