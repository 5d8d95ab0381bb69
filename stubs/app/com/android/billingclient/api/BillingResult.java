/*
 * Stand-in for the Play Billing library (a service, not rebuilt here). It answers unpaid: nothing
 * is owned unless a test itself calls BillingClient.setOwnedForTest.
 */
package com.android.billingclient.api;

public final class BillingResult {

    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
