/*
 * Shows the finished square and lets the user save or share it. The intent's data URI points at
 * the image written by the previous screen. Both buttons decode that image again and pass it, with
 * its URI, to ImageSaver.saveBitmap, writing to a new URI from createShareUri or createSaveUri.
 * Sharing then sends the new URI through a chooser, while saving reports the outcome in a toast.
 * ImageSaver.cleanUp runs when the activity is destroyed.
 */
package lormelin.squarepic.collagemaker.videodownloaderforinsta.photoeditor.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.util.AdsPreferences;
import app.util.Analytics;
import app.util.ImageSaver;
import app.util.InterstitialHelper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;

import lormelin.squarepic.collagemaker.videodownloaderforinsta.photoeditor.R;

public class SquareResultActivity extends AppCompatActivity {
	
	private ImageView resultImageView;
	private Button saveButton;
	private Button shareButton;
	
	private Uri imageUri;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Shows a loaded interstitial as this screen opens, before its layout is set.
		InterstitialHelper.showIfLoaded();
		setContentView(R.layout.activity_square_result);

		setupToolbar("Your Square Pic");
		Analytics.logSquareMakerOpen(this);

		resultImageView = findViewById(R.id.square_result_image_view);
		saveButton = findViewById(R.id.button_square_save);
		shareButton = findViewById(R.id.button_square_share);
		
		imageUri = getIntent().getData();
		
		// The view loads straight from the URI; this activity keeps no bitmap of its own.
		resultImageView.setImageURI(imageUri);
		
		shareButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// A new share target is created on each tap and stamped with the current time.
				Uri shareUri = ImageSaver.createShareUri(SquareResultActivity.this, Bitmap.CompressFormat.JPEG, -1, 0, System.currentTimeMillis());

				try {
					Bitmap sourceBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
					ImageSaver.saveBitmap(SquareResultActivity.this, sourceBitmap, imageUri, shareUri);

				} catch (IOException e) {
					// If reading or writing fails, no share intent is sent.
					e.printStackTrace();
					Toast.makeText(SquareResultActivity.this, "Could not share the photo", Toast.LENGTH_LONG).show();
					return;
				}

				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("image/*");
				shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The stream extra carries the written copy, not the incoming URI.
				shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);

				startActivity(Intent.createChooser(shareIntent, "Share your photo"));
				
					
			}
		});
		
		saveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				final ProgressDialog mLoading = new ProgressDialog(SquareResultActivity.this);
				mLoading.setMessage("Making Square Pic...");
				mLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mLoading.setIndeterminate(false);
				mLoading.show();

				Uri saveUri;

				try {
					// A new save target is created on each tap, so saving twice gives two files.
					saveUri = ImageSaver.createSaveUri(SquareResultActivity.this, Bitmap.CompressFormat.JPEG, -1, 2, System.currentTimeMillis());
					Bitmap sourceBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
					ImageSaver.saveBitmap(SquareResultActivity.this, sourceBitmap, imageUri, saveUri);



					Toast.makeText(SquareResultActivity.this, "Photo saved successfully.", Toast.LENGTH_LONG).show();
					// Dismiss dialog
					if (mLoading.isShowing()
							&& !isFinishing()) {
						// Dismisses the spinner only while it is still showing and the activity is
						// not finishing, so a window that is being torn down is not touched.
						mLoading.dismiss();
					}
				} catch (IOException e) {
					// Dismiss dialog
					if (mLoading.isShowing()
							&& !isFinishing()) {
						mLoading.dismiss();
					}
					Toast.makeText(SquareResultActivity.this, "Could not save the photo", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
				
				
			}
		});

		if (!AdsPreferences.getInstance(this).isAdsRemoved()) {
			AdView adViewBanner = findViewById(R.id.adView);
			AdRequest adRequestBanner = new AdRequest.Builder()
					.addTestDevice("EB67FD1EFD4F2A8B5DB4C66A20A044DF")
					.build();
			adViewBanner.loadAd(adRequestBanner);
		} else {
			findViewById(R.id.frmAdContainer).setVisibility(View.GONE);
		}
	}

	private void setupToolbar(String header) {
		Toolbar mToolbar = findViewById(R.id.my_toolbar);
		// setting toolbar as your activity's toolbar
		setSupportActionBar(mToolbar);
		// getting support action bar from toolbar
		ActionBar supportActionBar = getSupportActionBar();
		if(supportActionBar != null) {
			supportActionBar.setTitle(header);
			supportActionBar.setDisplayHomeAsUpEnabled(true);
			supportActionBar.setDisplayShowHomeEnabled(true);
		}
	}

	@Override
	public boolean onSupportNavigateUp() {
		// Up behaves exactly like the back key.
		onBackPressed();
		return super.onSupportNavigateUp();
	}

	@Override
	public void onDestroy() {
		// Calls ImageSaver.cleanUp before the superclass teardown.
		ImageSaver.cleanUp();
		super.onDestroy();
	}
}
