/*
 * Loads the image named by the launching intent's data URI into a CropImageView, lets the user
 * pick one of thirteen grid layouts, and slices the image into tiles for GridResultActivity.
 * onCreate wires the views and starts an asynchronous load. loadCallback enables the done and
 * rotate buttons only once the load succeeds. Each layout button updates the view's grid and the
 * static SharedData.dimensionX/dimensionY together. The done button calls startSlicing, and
 * sliceCallback stores the resulting URIs in SharedData.selectedUris before opening the result
 * screen, which reads its input from those static fields rather than from intent extras.
 */
package lormelin.squarepic.collagemaker.videodownloaderforinsta.photoeditor.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.ads.mediation.facebook.FacebookAdapter;
import com.google.ads.mediation.facebook.FacebookExtras;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;

import app.util.AdsPreferences;
import app.util.Analytics;
import app.util.SharedData;
import lormelin.squarepic.collagemaker.videodownloaderforinsta.photoeditor.R;
import lormelin.squarepic.collagemaker.videodownloaderforinsta.photoeditor.nativetemplates.NativeAdStyle;
import lormelin.squarepic.collagemaker.videodownloaderforinsta.photoeditor.nativetemplates.TemplateView;
import lormelin.squarepic.collagemaker.videodownloaderforinsta.photoeditor.simplecropview.CropImageView;
import lormelin.squarepic.collagemaker.videodownloaderforinsta.photoeditor.simplecropview.callback.LoadCallback;
import lormelin.squarepic.collagemaker.videodownloaderforinsta.photoeditor.simplecropview.callback.SliceCallback;

/**
 * The grid choice must be in SharedData before slicing finishes, because the result screen uses
 * dimensionX as its column count and reads the slice list from SharedData.selectedUris.
 */
public class GridActivity extends AppCompatActivity {

    /**
     * Starts disabled and is enabled only by loadCallback.onLoaded, so slicing cannot start before
     * an image has loaded.
     */
    private ImageButton doneButton;


    /**
     * Package-private; enabled together with doneButton when the load succeeds, and left disabled
     * if it fails.
     */
    ImageButton rotateLeftButton;
    ImageButton rotateRightButton;

    /**
     * Handles loading, the grid overlay, rotation and slicing; every layout handler and
     * startSlicing act on this one view.
     */
    private CropImageView cropImageView;
    /**
     * Stays null until the first startSlicing call, which creates a new dialog on every call; that
     * is why onSliced checks for null before touching it.
     */
    private ProgressDialog progressDialog;

    /**
     * At most one of these thirteen buttons shows the selected style at a time: resetButtonStyles
     * clears all of them and the tapped handler then marks its own button.
     */
    private Button button3x1;
    private Button button3x2;
    private Button button3x3;
    private Button button3x4;
    private Button button3x5;
    private Button button3x6;
    private Button button3x7;
    private Button button3x8;
    private Button button3x9;
    private Button button3x10;
    private Button button2x1;
    private Button button2x2;
    private Button button2x3;

    /**
     * Assigned only inside loadNativeAd, so it stays null when ads are removed.
     */
    TemplateView nativeAdContainer;

    /**
     * Receives the slicing result started in startSlicing and either opens the result screen or
     * tells the user that slicing failed.
     */
    private final SliceCallback sliceCallback = new SliceCallback() {
        @Override
        public void onSliced(ArrayList<Uri> uris) {
            // Assigned before the null check, so a null result replaces any earlier list;
            // GridResultActivity would also refuse a null list if it were opened.
            SharedData.selectedUris = uris;

            // The dialog is cancelled only while it is showing and the activity is not finishing,
            // so there is no attempt to cancel it while its window is being torn down.
            if (progressDialog != null && progressDialog.isShowing() && !isFinishing())
                progressDialog.cancel();

            // A null list is the failure signal. Otherwise the next screen is started with no
            // extras, because it reads the URIs and the grid size from SharedData.
            if (SharedData.selectedUris == null)
                Toast.makeText(GridActivity.this, "Failed to slice your photo, please try again.", Toast.LENGTH_LONG).show();
            else
                startActivity(new Intent(GridActivity.this, GridResultActivity.class));
        }

        @Override
        public void onError(Throwable e) {
            // The error path leaves SharedData.selectedUris untouched and keeps the user on this
            // screen so they can try again.
            progressDialog.cancel();
            Toast.makeText(GridActivity.this, "Failed to slice your photos", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Only defers to the superclass; nothing on this screen is rebuilt here when the configuration
     * changes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * On success, this enables the three buttons that were disabled in onCreate. On error, it only
     * shows a toast, so slicing and rotating stay unavailable.
     */
    private final LoadCallback loadCallback = new LoadCallback() {
        @Override
        public void onLoaded() {
            doneButton.setEnabled(true);
            rotateLeftButton.setEnabled(true);
            rotateRightButton.setEnabled(true);
        }

        @Override
        public void onError(Throwable e) {
            Toast.makeText(GridActivity.this, "Failed to load the photo", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Set once from the intent in onCreate, then used both for the initial load and again as the
     * slicing source in startSlicing.
     */
    private Uri sourceUri = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_grid);
        // Records that the grid feature was opened, before any view setup.
        Analytics.logMainClick("Grid", GridActivity.this);

        // Installs the toolbar with an up arrow, which onSupportNavigateUp handles.
        setupToolbar("Grid And Square Maker");

        cropImageView = findViewById(R.id.cropImageView);

        button3x1 = findViewById(R.id.button3x1);
        button3x2 = findViewById(R.id.button3x2);
        button3x3 = findViewById(R.id.button3x3);
        button3x4 = findViewById(R.id.button3x4);
        button3x5 = findViewById(R.id.button3x5);
        button3x6 = findViewById(R.id.button3x6);
        button3x7 = findViewById(R.id.button3x7);
        button3x8 = findViewById(R.id.button3x8);
        button3x9 = findViewById(R.id.button3x9);
        button3x10 = findViewById(R.id.button3x10);

        button2x1 = findViewById(R.id.button2x1);
        button2x2 = findViewById(R.id.button2x2);
        button2x3 = findViewById(R.id.button2x3);

        doneButton = findViewById(R.id.buttonDone);

        // The same URI is passed to slice later, so the load and the slice both refer to the
        // intent's data.
        sourceUri = getIntent().getData();

        // The load runs asynchronously; the buttons become usable only when loadCallback.onLoaded
        // fires.
        cropImageView.load(sourceUri)
                .execute(loadCallback);

        // The default is 3x3. The view grid, the SharedData dimensions and the button style are
        // all set here so they agree before any tap. In every call in this file, the first two
        // setGrid arguments match dimensionX and dimensionY.
        cropImageView.setGrid(3, 3, 350);
        SharedData.dimensionX = 3;
        SharedData.dimensionY = 3;
        // Marks the default layout's button by hand, because no click handler has run yet.
        button3x3.setBackground(getResources().getDrawable(R.drawable.button_shape_selected));
        button3x3.setTextColor(getResources().getColor(R.color.white));

        // Slicing is started only from this button, so the grid currently set on the view is the
        // one used.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSlicing();
            }
        });
        // Disabled until loadCallback.onLoaded re-enables it.
        doneButton.setEnabled(false);

        // Every layout handler follows the same order: set the view grid, store the dimensions,
        // reset all styles, then mark the tapped button. The reset must come before the marking,
        // or it would undo it.
        button3x1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For 3x1, dimensionX becomes 3, so the result screen lays the slices out in 3
                // columns.
                cropImageView.setGrid(3, 1, 350);
                SharedData.dimensionX = 3;
                SharedData.dimensionY = 1;
                resetButtonStyles();
                // v is the tapped button itself, so this marks the same button whose text colour
                // is changed on the next line.
                v.setBackground(getResources().getDrawable(R.drawable.button_shape_selected));
                button3x1.setTextColor(getResources().getColor(R.color.white));

            }
        });

        button3x2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropImageView.setGrid(3, 2, 350);
                SharedData.dimensionX = 3;
                SharedData.dimensionY = 2;
                resetButtonStyles();
                v.setBackground(getResources().getDrawable(R.drawable.button_shape_selected));
                button3x2.setTextColor(getResources().getColor(R.color.white));

            }
        });

        button3x3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropImageView.setGrid(3, 3, 350);
                SharedData.dimensionX = 3;
                SharedData.dimensionY = 3;
                resetButtonStyles();
                v.setBackground(getResources().getDrawable(R.drawable.button_shape_selected));
                button3x3.setTextColor(getResources().getColor(R.color.white));

            }
        });

        button3x4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, tapping 3x4 leaves setGrid(3, 4, 350), dimensionX=3 and
                // dimensionY=4, and the analytics label on the result screen becomes "3X4".
                cropImageView.setGrid(3, 4, 350);
                SharedData.dimensionX = 3;
                SharedData.dimensionY = 4;
                resetButtonStyles();
                v.setBackground(getResources().getDrawable(R.drawable.button_shape_selected));
                button3x4.setTextColor(getResources().getColor(R.color.white));

            }
        });

        button3x5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropImageView.setGrid(3, 5, 350);
                SharedData.dimensionX = 3;
                SharedData.dimensionY = 5;
                resetButtonStyles();
                v.setBackground(getResources().getDrawable(R.drawable.button_shape_selected));
                button3x5.setTextColor(getResources().getColor(R.color.white));

            }
        });

        button3x6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropImageView.setGrid(3, 6, 350);
                SharedData.dimensionX = 3;
                SharedData.dimensionY = 6;
                resetButtonStyles();
                v.setBackground(getResources().getDrawable(R.drawable.button_shape_selected));
                button3x6.setTextColor(getResources().getColor(R.color.white));

            }
        });

        button3x7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropImageView.setGrid(3, 7, 350);
                SharedData.dimensionX = 3;
                SharedData.dimensionY = 7;
                resetButtonStyles();
                v.setBackground(getResources().getDrawable(R.drawable.button_shape_selected));
                button3x7.setTextColor(getResources().getColor(R.color.white));

            }
        });

        button3x8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropImageView.setGrid(3, 8, 350);
                SharedData.dimensionX = 3;
                SharedData.dimensionY = 8;
                resetButtonStyles();
                v.setBackground(getResources().getDrawable(R.drawable.button_shape_selected));
                button3x8.setTextColor(getResources().getColor(R.color.white));

            }
        });

        button3x9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropImageView.setGrid(3, 9, 350);
                SharedData.dimensionX = 3;
                SharedData.dimensionY = 9;
                resetButtonStyles();
                v.setBackground(getResources().getDrawable(R.drawable.button_shape_selected));
                button3x9.setTextColor(getResources().getColor(R.color.white));

            }
        });

        button3x10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tallest layout offered keeps three columns and uses 10 as the second
                // dimension.
                cropImageView.setGrid(3, 10, 350);
                SharedData.dimensionX = 3;
                SharedData.dimensionY = 10;
                resetButtonStyles();
                v.setBackground(getResources().getDrawable(R.drawable.button_shape_selected));
                button3x10.setTextColor(getResources().getColor(R.color.white));
            }
        });

        button2x1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two-column layouts follow the same steps, so dimensionX becomes 2 and the
                // result grid shows two columns.
                cropImageView.setGrid(2, 1, 350);
                SharedData.dimensionX = 2;
                SharedData.dimensionY = 1;
                resetButtonStyles();
                v.setBackground(getResources().getDrawable(R.drawable.button_shape_selected));
                button2x1.setTextColor(getResources().getColor(R.color.white));
            }
        });

        button2x2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropImageView.setGrid(2, 2, 350);
                SharedData.dimensionX = 2;
                SharedData.dimensionY = 2;
                resetButtonStyles();
                v.setBackground(getResources().getDrawable(R.drawable.button_shape_selected));
                button2x2.setTextColor(getResources().getColor(R.color.white));
            }
        });

        button2x3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropImageView.setGrid(2, 3, 350);
                SharedData.dimensionX = 2;
                SharedData.dimensionY = 3;
                resetButtonStyles();
                v.setBackground(getResources().getDrawable(R.drawable.button_shape_selected));
                button2x3.setTextColor(getResources().getColor(R.color.white));
            }
        });

        // The rotate buttons are looked up here but are still referenced from loadCallback, which
        // enables them after the load completes.
        rotateLeftButton = findViewById(R.id.buttonRotateLeft);
        rotateLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rotates by minus 90 degrees, the opposite direction of the right button.
                cropImageView.rotateImage(CropImageView.RotateMode.ROTATE_M90D);
            }
        });
        // Disabled until loadCallback.onLoaded enables it, like the done button.
        rotateLeftButton.setEnabled(false);

        rotateRightButton = findViewById(R.id.buttonRotateRight);
        rotateRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropImageView.rotateImage(CropImageView.RotateMode.ROTATE_90D);
            }
        });
        rotateRightButton.setEnabled(false);

        // Cancelling closes the screen without slicing and without changing SharedData.
        ImageButton cancelButton = findViewById(R.id.buttonCropCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The native ad is requested only when ads are not removed; otherwise the whole ad frame
        // is hidden so it takes no space.
        if (!AdsPreferences.getInstance(this).isAdsRemoved()) {
            loadNativeAd();
        } else {
            findViewById(R.id.frmAdContainer).setVisibility(View.GONE);
        }
    }

    /**
     * Makes the toolbar the action bar and shows the up arrow. If no action bar is returned, the
     * title and arrow are skipped.
     */
    private void setupToolbar(String title) {
        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle(title);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
        }


    }

    /**
     * Shows a non-cancelable dialog that blocks input until sliceCallback cancels it, then starts
     * slicing.
     */
    private void startSlicing() {

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Slicing...");
        progressDialog.setCancelable(false);
        progressDialog.show();


        // Slicing reads from sourceUri with whatever grid was last set on cropImageView; the
        // result arrives in sliceCallback.
        cropImageView.slice(sourceUri).start(sliceCallback);

    }

    /**
     * Builds an AdMob loader for a unified native ad and shows the ad in the template view once it
     * loads.
     */
    private void loadNativeAd() {
        nativeAdContainer = findViewById(R.id.native_ad_container);

        AdLoader.Builder builder = new AdLoader.Builder(this, getResources().getString(R.string.admob_native_banner_id));
        builder.forUnifiedNativeAd(
                new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                        // The ads-removed preference is checked again when the ad arrives, so an
                        // ad delivered after removal is not shown.
                        if (!AdsPreferences.getInstance(GridActivity.this).isAdsRemoved()) {

                            NativeAdStyle styles = new
                                    NativeAdStyle.NativeAdStyleBuilder()
                                    .build();

                            // The style is built with the builder's defaults and applied before
                            // the ad is attached, and the container is made visible only after
                            // that.
                            nativeAdContainer.setStyles(styles);
                            nativeAdContainer.setNativeAd(unifiedNativeAd);
                            nativeAdContainer.setVisibility(View.VISIBLE);
                        }


                    }
                });
        // Mediation extras that ask the Facebook adapter for its native-banner format; they travel
        // with the request as a network extras bundle.
        FacebookExtras extras = new FacebookExtras();
        extras.setNativeBanner(true);
        Bundle bundle = extras.build();

        AdLoader adLoader = builder.build();
        // The request carries a test-device ID and the Facebook extras bundle; loading is
        // asynchronous and reports through the listener above.
        adLoader.loadAd(new AdRequest.Builder().addTestDevice("EB67FD1EFD4F2A8B5DB4C66A20A044DF").addNetworkExtrasBundle(FacebookAdapter.class,bundle).build());

    }

    /**
     * Resets all thirteen layout buttons to the unselected shape and black text. Callers then
     * re-mark the chosen button.
     */
    private void resetButtonStyles(){
        button3x1.setBackground(getResources().getDrawable(R.drawable.button_shape));
        button3x2.setBackground(getResources().getDrawable(R.drawable.button_shape));
        button3x3.setBackground(getResources().getDrawable(R.drawable.button_shape));
        button3x4.setBackground(getResources().getDrawable(R.drawable.button_shape));
        button3x5.setBackground(getResources().getDrawable(R.drawable.button_shape));
        button3x6.setBackground(getResources().getDrawable(R.drawable.button_shape));
        button3x7.setBackground(getResources().getDrawable(R.drawable.button_shape));
        button3x8.setBackground(getResources().getDrawable(R.drawable.button_shape));
        button3x9.setBackground(getResources().getDrawable(R.drawable.button_shape));
        button3x10.setBackground(getResources().getDrawable(R.drawable.button_shape));
        button2x1.setBackground(getResources().getDrawable(R.drawable.button_shape));
        button2x2.setBackground(getResources().getDrawable(R.drawable.button_shape));
        button2x3.setBackground(getResources().getDrawable(R.drawable.button_shape));

        button3x1.setTextColor(getResources().getColor(R.color.black));
        button3x2.setTextColor(getResources().getColor(R.color.black));
        button3x3.setTextColor(getResources().getColor(R.color.black));
        button3x4.setTextColor(getResources().getColor(R.color.black));
        button3x5.setTextColor(getResources().getColor(R.color.black));
        button3x6.setTextColor(getResources().getColor(R.color.black));
        button3x7.setTextColor(getResources().getColor(R.color.black));
        button3x8.setTextColor(getResources().getColor(R.color.black));
        button3x9.setTextColor(getResources().getColor(R.color.black));
        button3x10.setTextColor(getResources().getColor(R.color.black));
        button2x1.setTextColor(getResources().getColor(R.color.black));
        button2x2.setTextColor(getResources().getColor(R.color.black));
        button2x3.setTextColor(getResources().getColor(R.color.black));


    }

    /**
     * Up navigation finishes the screen the same way the cancel button does, before deferring to
     * the superclass.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }
}
