/*
 * Drives MainActivity under Robolectric: its start-up buttons, the storage permission step before
 * a photo is picked for GridActivity, the remove-ads purchase against BillingClient's test
 * ownership switch, and the exit sheet after the activity is saved and rebuilt. setUp notes the
 * uptime and then builds and resumes a fresh activity, and checkClock compares against that note
 * after every test. Idling the main looper runs only tasks already due, so a task delayed by 100
 * ms stays pending as long as nothing advances the clock.
 */
package lormelin.squarepic.collagemaker.videodownloaderforinsta.photoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.util.AdsPreferences;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.postdownloader.activity.InstaDownloader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import lormelin.squarepic.collagemaker.videodownloaderforinsta.photoeditor.R;

/** The package check ends the app 100 ms after the start: no test lets that time pass. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private long started;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // OWNED in BillingClient is static, so a purchase set by an earlier test would otherwise
        // still count as owned.
        BillingClient.clearOwnedForTest();
        // Read before setup so that the check is measured from the very start.
        started = SystemClock.uptimeMillis();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void checkClock() {
        // Fails any test whose steps advanced uptime to 100 ms or more.
        assertTrue(SystemClock.uptimeMillis() - started < 100);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsTheButtonsBehindThePackageCheck() {
        assertEquals("Grid Maker", text(R.id.btnGrid));
        assertEquals("Square Maker", text(R.id.btnSquare));
        assertEquals("Post Downloader", text(R.id.btnDownloader));
        assertEquals("Remove Ads", text(R.id.btnRemoveAds));
        // Start-up logs under at least one of these two tags; the test does not check which one.
        assertFalse(ShadowLog.getLogsForTag("REGG_IN").isEmpty() && ShadowLog.getLogsForTag("REGG_OUT").isEmpty());
    }

    @Test
    public void gridAsksForStorageThenPicksAnImage() {
        activity.findViewById(R.id.btnGrid).performClick();
        // The request code is read back so that the answer reaches the same pending request.
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        // Asking for permissions starts an activity with this action, which is how the request
        // shows up here.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        // With both permissions denied, no picker is started.
        activity.onRequestPermissionsResult(code, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With the permissions granted beforehand, the second click skips the request and opens
        // the picker directly.
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        activity.findViewById(R.id.btnGrid).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // Hands the picked URI back as the picker's result; MainActivity must forward it as the
        // data of the GridActivity intent.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(photo));
        Intent grid = shadowOf(activity).getNextStartedActivity();
        assertEquals(GridActivity.class.getName(), grid.getComponent().getClassName());
        assertEquals(photo, grid.getData());

        activity.findViewById(R.id.btnDownloader).performClick();
        assertEquals(InstaDownloader.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void removeAdsStaysUnpaidUntilTheStoreOwnsThePack() throws Exception {
        // Runs the connection and product-details callbacks that BillingClient posted during
        // start-up, so the product is known before the click.
        shadowOf(Looper.getMainLooper()).idle();
        // With nothing owned, the purchase flow answers USER_CANCELED, so the flag stays off and
        // no dialog opens.
        activity.findViewById(R.id.btnRemoveAds).performClick();
        assertFalse(AdsPreferences.getInstance(activity).isAdsRemoved());
        assertNull(ShadowDialog.getLatestDialog());

        // Purchases are keyed by productId, so the next purchase flow for remove_ads_pack answers
        // ITEM_ALREADY_OWNED with this purchase.
        BillingClient.setOwnedForTest(new Purchase("{\"productId\":\"remove_ads_pack\",\"purchaseToken\":\"token\",\"orderId\":\"order-1\"}", ""));
        activity.findViewById(R.id.btnRemoveAds).performClick();
        assertTrue(AdsPreferences.getInstance(activity).isAdsRemoved());
        Dialog removed = ShadowDialog.getLatestDialog();
        assertEquals("Ads Removed", ((TextView) removed.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // Puts the flag back on the shared instance so that other tests start with ads.
        AdsPreferences.getInstance(activity).setAdsRemoved(false);
    }

    @Test
    public void backShowsTheExitSheetWhoseButtonsWork() {
        activity.onBackPressed();
        Bundle state = new Bundle();
        // Saving and rebuilding from the bundle shows that the sheet's fragment is restored under
        // its tag, not only shown once.
        controller.pause().stop().saveInstanceState(state).destroy();
        activity = Robolectric.buildActivity(MainActivity.class).create(state).start().get();
        Dialog sheet = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("exit")).getDialog();
        assertEquals("Collage Maker", ((TextView) sheet.findViewById(R.id.tvAppName)).getText().toString());

        ((Button) sheet.findViewById(R.id.btnInstall)).performClick();
        assertEquals("market://details?id=com.example.collagemaker", shadowOf(activity).getNextStartedActivity().getDataString());
        ((Button) sheet.findViewById(R.id.btnExit)).performClick();
        assertTrue(activity.isFinishing());
    }
}
