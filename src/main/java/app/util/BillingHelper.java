/*
 * Wraps one billing client for its owner: the constructor builds the client with this object as
 * its purchase listener and starts connecting at once. Every answer the client gives, whether
 * setup, owned purchases, product details or purchase updates, is passed on to the single
 * BillingUpdatesListener given at construction. serviceConnected is the only state kept. It is
 * true only after a setup that ended with OK, and it goes false on disconnect. Callers should
 * check isServiceConnected before querying, since nothing in this class reconnects.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

/**
 * Connects to the store's billing client and hands its answers to a BillingUpdatesListener
 */

public class BillingHelper implements PurchasesUpdatedListener {

    private final String tag = BillingHelper.class.getSimpleName();
    private final Context context;
    private final BillingUpdatesListener listener;
    private final BillingClient billingClient;
    /**
     * Written from the client's callbacks; it stays false until setup finishes with OK.
     */
    private boolean serviceConnected = false;

    public BillingHelper(Context context, BillingUpdatesListener listener) {

        this.context = context;
        this.listener = listener;

        // Passing this as the listener routes every purchase result through onPurchasesUpdated
        // below.
        billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {

                serviceConnected = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
                // The listener gets the raw code whether setup worked or not, so it must check for
                // OK itself.
                BillingHelper.this.listener.onServiceConnected(billingResult.getResponseCode());
            }

            @Override
            public void onBillingServiceDisconnected() {

                // The listener is not told of a disconnect; only isServiceConnected shows it.
                serviceConnected = false;
            }
        });
    }

    public boolean isServiceConnected() {
        return serviceConnected;
    }

    /** The purchases the store knows of; null if it could not answer. */
    public void queryPurchaseHistory(String skuType) {

        // A synchronous call, so the listener below runs before this method returns.
        Purchase.PurchasesResult result = billingClient.queryPurchases(skuType);
        Log.d(tag, "queryPurchaseHistory: " + result.getResponseCode());
        // Any code other than OK gives null, which lets the listener tell a failed query from an
        // empty list.
        listener.onPurchaseHistoryResponse(result.getResponseCode() == BillingClient.BillingResponseCode.OK
                ? result.getPurchasesList() : null);
    }

    public void querySkuDetails(List<String> skus, String skuType) {

        billingClient.querySkuDetailsAsync(skuType, skus, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {

                // The response code is not checked; the list is passed on as the client gave it.
                listener.onSkuQueryResponse(skuDetailsList);
            }
        });
    }

    public void acknowledgePurchase(Purchase purchase, AcknowledgePurchaseResponseListener responseListener) {
        // Only the token is sent, and the answer goes to the caller's listener rather than to
        // BillingUpdatesListener.
        billingClient.acknowledgePurchase(purchase.getPurchaseToken(), responseListener);
    }

    /** Starts the store's purchase flow; the context given at construction must be an Activity. */
    public void launchPurchaseFlow(SkuDetails skuDetails) {
        billingClient.launchBillingFlow((Activity) context, skuDetails);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // The code and the list are forwarded unchanged, so the listener decides what cancelled or
        // failed results mean.
        listener.onPurchasesUpdated(billingResult.getResponseCode(), purchases);
    }

    public interface BillingUpdatesListener {

        void onServiceConnected(int responseCode);

        void onPurchaseHistoryResponse(List<Purchase> purchases);

        void onSkuQueryResponse(List<SkuDetails> skuDetails);

        void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
    }
}
