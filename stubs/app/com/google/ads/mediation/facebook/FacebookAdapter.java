/*
 * Stand-in for the Facebook mediation adapter of the Google Mobile Ads SDK: only its class is
 * named, as the key of a request's network extras.
 */
package com.google.ads.mediation.facebook;

public class FacebookAdapter {
}
