/*
 * Stand-in for the Play Billing library (a service, not rebuilt here). It answers unpaid: nothing
 * is owned unless a test itself calls BillingClient.setOwnedForTest.
 */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
