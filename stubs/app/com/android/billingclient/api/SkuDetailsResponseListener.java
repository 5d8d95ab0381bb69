/*
 * Stand-in for the Play Billing library (a service, not rebuilt here). It answers unpaid: nothing
 * is owned unless a test itself calls BillingClient.setOwnedForTest.
 */
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
