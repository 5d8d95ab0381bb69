/*
 * Tracks the remove-ads in-app product through BillingHelper and turns its callbacks into a stored
 * ads-removed flag. The constructor queries purchase history right away if the service is
 * connected; otherwise it sets connectPending so the connection callback runs the query. A history
 * result then starts a details query for the pending product, and startPurchase needs those
 * details before it can launch a purchase. Successful or already-owned purchases release the
 * interstitial, save the flag and show a confirmation. Every callback is also passed on to the
 * optional listener.
 */
package app.util;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;

import lormelin.squarepic.collagemaker.videodownloaderforinsta.photoeditor.R;

/**
 * Billing manager to manage billing details between app and google
 */

public class BillingManager {

    private final String tag = BillingManager.class.getSimpleName();
    private Context context = null;
    private BillingListener listener = null;
    private BillingHelper helper = null;
    /**
     * Set when the helper was not connected during construction. Cleared once the deferred history
     * query runs, so that query happens only once.
     */
    private boolean connectPending = false;
    /**
     * Null until the details query answers. Until then findSkuDetails returns null and
     * startPurchase only logs.
     */
    private List<SkuDetails> skuDetails = null;
    private List<Purchase> purchases = null;
    /**
     * Product IDs whose details are fetched after the history arrives. Only the remove-ads pack is
     * ever added.
     */
    private List<String> pendingSkus = new ArrayList<>();

    public BillingManager(Context context, BillingListener listener) {

        this.context = context;
        this.listener = listener;

        this.pendingSkus.add(context.getResources().getString(R.string.remove_ads_pack));

        helper = new BillingHelper(context, createBillingCallback());

        if (helper.isServiceConnected()) {
            helper.queryPurchaseHistory("inapp");
        }
        else {
            connectPending = true;
        }
    }

    public BillingHelper.BillingUpdatesListener createBillingCallback() {

        return new BillingHelper.BillingUpdatesListener() {

            @Override
            public void onServiceConnected(int responseCode) {

                Log.d(tag, "onServiceConnected: " + responseCode);

                // Runs only the query the constructor deferred; later connection callbacks skip
                // it.
                if (connectPending) {
                    helper.queryPurchaseHistory("inapp");
                    connectPending = false;
                }
            }

            @Override
            public void onPurchaseHistoryResponse(List<Purchase> purchases) {

                BillingManager.this.purchases = purchases;
                Log.d(tag, "onPurchasehistoryResponse: " + purchases);

                if (BillingManager.this.purchases != null) {
                    for (Purchase purchase : purchases) {
                        // Matches the pack by SKU string. The first match ends the loop, and any
                        // other purchases are only logged.
                        if (purchase != null && purchase.getSku().contentEquals(context.getResources().getString(R.string.remove_ads_pack))) {
                            Log.d(tag, "Pack Purchased :: " + purchase.getOrderId());

                            InterstitialHelper.release();
                            AdsPreferences.getInstance(context).setAdsRemoved(true);

                            break;
                        }
                        Log.d(tag, "purchase loop : " + purchase);
                    }

                    // The details query runs only when the history came back non-null. A null
                    // history leaves startPurchase unable to find the product.
                    if (BillingManager.this.pendingSkus.size() > 0) {
                        helper.querySkuDetails(BillingManager.this.pendingSkus, "inapp");
                    }
                }

                if (listener != null) {
                    listener.onPurchaseHistory(purchases);
                }
            }

            @Override
            public void onSkuQueryResponse(List<SkuDetails> skuDetails) {

                BillingManager.this.skuDetails = skuDetails;
                Log.d(tag, "onSkuQueryResponse: " + skuDetails);

                if (listener != null) {
                    listener.onSkuDetails(skuDetails);
                }
            }

            @Override
            public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {

                Log.d(tag, "onPurchasesUpdated: " + responseCode + " " + purchases);

                // Code 0 is the success case. A null purchase list with code 0 changes nothing
                // here but is still passed on to the listener.
                if (responseCode == 0 && purchases != null) {

                    // success
                    Log.d(tag, "onPurchasesUpdated: success");

                    for (Purchase purchase : purchases) {

                        // Purchases without a token are skipped. For the pack, an acknowledgement
                        // is requested, and ads are turned off without waiting for its result.
                        if (purchase != null && !TextUtils.isEmpty(purchase.getPurchaseToken())) {
                            if (purchase.getSku().contentEquals(context.getResources().getString(R.string.remove_ads_pack))) {
                                Log.d(tag, "onPurchasesUpdated: PURCHASES : " + purchase);

                                helper.acknowledgePurchase(purchase, new com.android.billingclient.api.AcknowledgePurchaseResponseListener() {
                                    @Override
                                    public void onAcknowledgePurchaseResponse(com.android.billingclient.api.BillingResult billingResult) {

                                    }
                                });

                                AdsPreferences.getInstance(context).setAdsRemoved(true);
                                InterstitialHelper.release();
                                showAdsRemovedDialog();
                            }
                        }
                    }
                }
                else if (responseCode == 7) {

                    // item already owned
                    AdsPreferences.getInstance(context).setAdsRemoved(true);
                    InterstitialHelper.release();
                    showAdsRemovedDialog();
                }

                if (listener != null) {
                    listener.onPurchasesUpdated(responseCode, purchases);
                }
            }
        };
    }

    public void startPurchase(String sku) {

        if (helper != null) {

            SkuDetails skuDetail = findSkuDetails(sku);
            if (skuDetail != null) {

                Log.e(tag, "startPurchase : " + skuDetail.toString());
                helper.launchPurchaseFlow(skuDetail);
            }
            else {

                Log.e(tag, "startPurchase : null");
            }
        }
    }

    public SkuDetails findSkuDetails(String skuId) {

        if (skuDetails != null) {
            for (SkuDetails detail : skuDetails) {
                // Requires an exact string match. The first matching entry is returned.
                if (detail.getSku().contentEquals(skuId)) {
                    return detail;
                }
            }
        }

        return null;
    }

    private void showAdsRemovedDialog() {

        AlertDialog.Builder builder;

        // The Material alert theme exists only from Lollipop on. Older devices get the builder's
        // default theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
        }
        else {
            builder = new AlertDialog.Builder(context);
        }

        builder
                .setTitle("Ads Removed")
                .setMessage("Congratulations! You have succeessfully remove ads.")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    // The OK handler is empty, so pressing it only closes the dialog.
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Implemented by the caller to receive the raw billing results after this class has handled
     * them.
     */
    public interface BillingListener {

        void onPurchasesUpdated(int responseCode, List<Purchase> purchase);

        void onSkuDetails(List<SkuDetails> details);

        void onPurchaseHistory(List<Purchase> purchase);
    }
}
