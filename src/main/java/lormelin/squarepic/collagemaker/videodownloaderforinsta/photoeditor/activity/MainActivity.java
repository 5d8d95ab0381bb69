/*
 * Wires the home screen's four buttons. Grid and square ask for storage permission through
 * PermissionHelper and, once it is granted, open the system image picker with a request code.
 * onActivityResult maps that code to GridActivity or SquareActivity and passes the picked image
 * along as the intent data. The downloader button opens InstaDownloader, and remove-ads starts a
 * purchase through BillingManager. Interstitials are prepared only while ads are not removed, and
 * back presses go to RateDialog, which falls back to the exit sheet.
 */
package lormelin.squarepic.collagemaker.videodownloaderforinsta.photoeditor.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.ads.AdsDialog;
import app.permission.PermissionHelper;
import app.rate.RateDialog;
import app.rate.RateFallbackListener;
import app.util.AdsPreferences;
import app.util.BillingManager;
import app.util.InterstitialHelper;

import com.postdownloader.activity.InstaDownloader;

import lormelin.squarepic.collagemaker.videodownloaderforinsta.photoeditor.R;

/**
 * The main screen: grid maker, square maker, downloader and remove ads. Back asks for a rating once
 * due, or shows the exit sheet.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Read and write are requested together, and their result arrives in
     * onRequestPermissionsResult.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Each code serves as both the permission request code and the picker's result code. The codes
     * must differ, because onActivityResult tells the two screens apart only by them.
     */
    private static final int PICK_FOR_GRID = 1;
    private static final int PICK_FOR_SQUARE = 2;
    /**
     * Passed to recordAccess on every back press.
     */
    private static final int ACCESSES_BEFORE_RATING = 5;

    private final PermissionHelper permissionHelper = new PermissionHelper();
    private BillingManager billingManager;
    private RateDialog rateDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        new ndx(this);

        // Once the purchase is recorded, no interstitial is initialised or fetched.
        if (!AdsPreferences.getInstance(this).isAdsRemoved()) {
            InterstitialHelper.init(this);
            InterstitialHelper.loadInterstitial();
        }
        // Built here so it is ready before the remove-ads button can be pressed; the second
        // argument is null.
        billingManager = new BillingManager(this, null);

        rateDialog = new RateDialog(this, getString(R.string.feedback_email))
                .setFallbackListener(new RateFallbackListener() {
                    @Override
                    public void onRateUnavailable() {
                        showExitSheet();
                    }
                });

        findViewById(R.id.btnGrid).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage(PICK_FOR_GRID);
            }
        });
        findViewById(R.id.btnSquare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage(PICK_FOR_SQUARE);
            }
        });
        findViewById(R.id.btnDownloader).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, InstaDownloader.class));
            }
        });
        findViewById(R.id.btnRemoveAds).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                billingManager.startPurchase(getString(R.string.remove_ads_pack));
            }
        });
    }

    /** Asks for storage, then opens the image picker; a denial opens nothing. */
    private void pickImage(final int requestCode) {
        // Reusing requestCode for the permission request lets the helper match the result to this
        // callback.
        permissionHelper.request(this, STORAGE, requestCode, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                Intent picker = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                picker.setType("image/*");
                startActivityForResult(picker, requestCode);
            }

            @Override
            public void onDenied() {
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without this forwarding the helper never hears the result, so neither callback runs and
        // the picker never opens.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results without an image URI stop here.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // Unknown request codes map to null and start nothing.
        Class<?> screen = requestCode == PICK_FOR_GRID ? GridActivity.class
                : requestCode == PICK_FOR_SQUARE ? SquareActivity.class : null;
        if (screen != null) {
            startActivity(new Intent(this, screen).setData(data.getData()));
        }
    }

    private void showExitSheet() {
        AdsDialog adsDialog = new AdsDialog(this, getString(R.string.ads_app_name), getString(R.string.ads_app_desc),
                getString(R.string.ads_app_package), "ads_media", "ads_icon");
        adsDialog.show(getSupportFragmentManager(), "exit");
        // Commits the dialog fragment now instead of on the next pass of the main thread.
        getSupportFragmentManager().executePendingTransactions();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does not finish this activity by itself. What appears is up
        // to recordAccess and, when rating is unavailable, showExitSheet.
        rateDialog.recordAccess(ACCESSES_BEFORE_RATING);
    }
}
