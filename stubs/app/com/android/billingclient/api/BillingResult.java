/*
 * Stand-in for the Play Billing library (a service, not rebuilt here). It answers unpaid: nothing
 * is owned unless a test itself calls BillingClient.setOwnedForTest.
 */
package com.android.billingclient.api;

public final class BillingResult {

    private final int responseCode;
    private final String debugMessage;

    BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }
}
