/*
 * Shows the slices stored in SharedData.selectedUris in a GridView with SharedData.dimensionX
 * columns, and lets the user share one slice or save them all. onCreate finishes at once if the
 * list is null. Otherwise, tapping a slice copies it through ImageSaver to a fresh share URI,
 * opens a share chooser aimed at one app package, and records the tapped position, which onResume
 * passes to the adapter. Saving asks for confirmation, then writes every slice on a background
 * thread and reports the outcome on the UI thread. ImageSaver.release runs when the screen is
 * destroyed.
 */
package lormelin.squarepic.collagemaker.videodownloaderforinsta.photoeditor.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.grid.SliceAdapter;
import app.util.AdsPreferences;
import app.util.Analytics;
import app.util.ImageSaver;
import app.util.InterstitialHelper;
import app.util.SharedData;

import com.google.ads.mediation.facebook.FacebookAdapter;
import com.google.ads.mediation.facebook.FacebookExtras;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lormelin.squarepic.collagemaker.videodownloaderforinsta.photoeditor.R;
import lormelin.squarepic.collagemaker.videodownloaderforinsta.photoeditor.nativetemplates.NativeAdStyle;
import lormelin.squarepic.collagemaker.videodownloaderforinsta.photoeditor.nativetemplates.TemplateView;

public class GridResultActivity extends AppCompatActivity {

    /**
     * Stays null when onCreate returns early on a null slice list, which is why onResume checks
     * for null.
     */
    private SliceAdapter adapter;
    /**
     * Gets one entry per tap that reaches the share intent, so a slice tapped twice appears twice.
     */
    private List<Integer> selectedPositions = new ArrayList<>();
    TemplateView nativeAdView;

    /**
     * Same toolbar setup as the grid screen; the up arrow is routed through onSupportNavigateUp.
     */
    private void setupToolbar(String title){
        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        ActionBar ab = getSupportActionBar();
        if(ab != null){
            ab.setTitle(title);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
        }
    }

    /**
     * Requests a native ad in the same way as GridActivity and displays it only if ads are still
     * not removed when it arrives.
     */
    private void loadNativeAd(){
        nativeAdView = findViewById(R.id.native_ad_container);
        AdLoader.Builder builder = new AdLoader.Builder(this, getResources().getString(R.string.admob_native_banner_id));

        builder.forUnifiedNativeAd(
                new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        if (!AdsPreferences.getInstance(GridResultActivity.this).isAdsRemoved()) {

                            NativeAdStyle styles = new
                                    NativeAdStyle.NativeAdStyleBuilder()
                                    .build();

                            nativeAdView.setStyles(styles);

                            nativeAdView.setNativeAd(unifiedNativeAd);
                            nativeAdView.setVisibility(View.VISIBLE);
                        }
                    }
                });

        FacebookExtras extras = new FacebookExtras();
        extras.setNativeBanner(true);
        Bundle bundle = extras.build();

        AdLoader adLoader = builder.build();
        adLoader.loadAd(new AdRequest.Builder().addTestDevice("EB67FD1EFD4F2A8B5DB4C66A20A044DF").addNetworkExtrasBundle(FacebookAdapter.class,bundle).build());

    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation is routed through the back behaviour rather than calling finish directly.
        onBackPressed();
        return super.onSupportNavigateUp();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any interstitial that has already loaded is shown on entry, before this screen's layout
        // is set.
        InterstitialHelper.showIfLoaded();
        setContentView(R.layout.activity_grid_result);

        setupToolbar("Your Grids");
        // A null list means slicing did not produce results, so the screen closes before any view
        // depends on the list.
        if(SharedData.selectedUris == null) {
            Toast.makeText(this, "Failed to load your sliced photos, please try again", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // Logs the chosen grid as a label such as "3X3", built from the two stored dimensions.
        Analytics.logGridMaker(SharedData.dimensionX+"X"+SharedData.dimensionY, GridResultActivity.this);

        adapter = new SliceAdapter(this, SharedData.selectedUris);

        GridView gridView = findViewById(R.id.grid_view);
        gridView.setAdapter(adapter);
        // dimensionX becomes the column count, so after a 2x3 choice the slices are shown in 2
        // columns.
        gridView.setNumColumns(SharedData.dimensionX);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A new share URI is made on each tap. If none can be created, the slice's own URI
                // is shared instead. If copying fails, the user is told and nothing is shared.
                Uri outputUri = ImageSaver.createShareUri(GridResultActivity.this, Bitmap.CompressFormat.JPEG, position, 0, System.currentTimeMillis());
                try {
                    if (outputUri == null){
                        outputUri = SharedData.selectedUris.get(position);
                    } else {
                        // Decodes the slice into a bitmap and writes it to the new URI; the source
                        // URI is passed alongside it.
                        ImageSaver.saveBitmap(GridResultActivity.this, MediaStore.Images.Media.getBitmap(getContentResolver(), SharedData.selectedUris.get(position)),
                                SharedData.selectedUris.get(position),
                                outputUri);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(GridResultActivity.this, "Could not share the photo", Toast.LENGTH_LONG).show();
                    return;
                }

                // Reached only after a successful copy or the fallback, because a failed copy
                // returns early; the position then counts as posted.
                selectedPositions.add(position);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.putExtra(Intent.EXTRA_STREAM, outputUri);
                // The chooser is limited to a single target package, so only that app's share
                // targets are offered.
                shareIntent.setPackage("com.instagram.android");

                startActivity(Intent.createChooser(shareIntent, "Post this slice"));
            }
        });
        // Scrolls to the last item of the slice list when the grid opens.
        gridView.smoothScrollToPosition(SharedData.selectedUris.size() - 1);

        Button saveButton = findViewById(R.id.button_grid_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(GridResultActivity.this);
                alertDialogBuilder.setMessage("Are you sure you want to save all the photos to the gallery?");
                alertDialogBuilder.setCancelable(true);
                alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The spinner is shown on the UI thread before the worker starts, and only
                        // the worker's posted runnable dismisses it.
                        final ProgressDialog pd = new ProgressDialog(GridResultActivity.this);
                        pd.setMessage("Making Grids...");
                        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        pd.setIndeterminate(false);
                        pd.show();
                        // Decoding and writing every slice happens off the UI thread; all the
                        // results that touch the UI are posted back through runOnUiThread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // One timestamp is shared by every file in this save run, unlike
                                // sharing, which takes a fresh time on each tap.
                                long timestamp = System.currentTimeMillis();
                                // Slices are numbered in reverse order of the list
                                int position = SharedData.selectedUris.size() - 1;
                                int saved = 0;
                                for (Uri uri : SharedData.selectedUris) {
                                    // With 9 slices, the first URI in the list is saved with
                                    // position 8 and the last with position 0.
                                    Uri outputUri = ImageSaver.createSaveUri(GridResultActivity.this, Bitmap.CompressFormat.JPEG, position, 0, timestamp);
                                    // A null output URI skips the slice without counting it, so
                                    // allSaved becomes false.
                                    if (outputUri != null) {
                                        try {
                                            ImageSaver.saveBitmap(GridResultActivity.this, MediaStore.Images.Media.getBitmap(getContentResolver(), uri), uri, outputUri);
                                            saved++;
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // The position is decremented whether or not the write
                                    // succeeded, so every slice keeps its own number.
                                    position--;
                                }
                                // The success toast is shown only if every slice was written.
                                final boolean allSaved = saved == SharedData.selectedUris.size();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Dismisses only a dialog that is still showing on a
                                        // screen that is not finishing, because the worker may
                                        // finish after the user leaves.
                                        if (pd.isShowing() && !isFinishing())
                                            pd.dismiss();
                                        Toast.makeText(GridResultActivity.this, allSaved ? "Photos saved successfully."
                                                : "Some photos could not be saved.", Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }).start();

                        // The confirmation dialog closes right away; saving continues on the
                        // thread that was started above.
                        dialog.cancel();
                    }
                });

                alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });

        if (!AdsPreferences.getInstance(this).isAdsRemoved()) {
            loadNativeAd();
        } else {
            findViewById(R.id.frmAdContainer).setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {

        // Releases ImageSaver resources when the screen is destroyed, including when onCreate
        // finished early.
        ImageSaver.release();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(adapter != null){
            // Runs on every resume, including the return from the share chooser, so slices shared
            // since the last visit are marked in the adapter.
            adapter.setPostedNumbers(selectedPositions);
        }
    }
}
