/*
 * Lets the user turn one photo into a square image and hand it on to SquareResultActivity.
 * onCreate decodes the photo named by the intent's data URI, rotates it by the orientation
 * ImageSaver reads from that URI, and at once builds a square with a blurred background. The color
 * and blur dialogs rebuild squaredBitmap from the unchanged sourceBitmap, so repeated edits never
 * stack on each other. Both fields are shared with the listeners, and each rebuild is skipped
 * while sourceBitmap is null. The done button writes the current square to a temporary file and
 * starts the result screen with its URI.
 */
package lormelin.squarepic.collagemaker.videodownloaderforinsta.photoeditor.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.math.MathUtils;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import app.util.AdsPreferences;
import app.util.Analytics;
import app.util.BitmapBlur;
import app.util.ImageSaver;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;

import lormelin.squarepic.collagemaker.videodownloaderforinsta.photoeditor.R;

public class SquareActivity extends AppCompatActivity {

    private ImageView squareImageView;
    private Button colorButton;
    private Button blurButton;
    private ImageButton cancelButton;
    private ImageButton doneButton;

    /**
     * Upright decoded photo. It stays null if decoding failed, and it is never replaced by the
     * squares made from it.
     */
    private Bitmap sourceBitmap;

    /**
     * Latest square, shown in the view and exported on done. It stays null until a square has been
     * built.
     */
    private Bitmap squaredBitmap;

    private Uri imageUri;

    /**
     * Blur radius for the blurred background, 0 to 25 as set by the seek bar; createSquaredBitmap
     * raises 0 to 1. It starts at the top of that range, so the first square uses the strongest
     * blur.
     */
    private int blurIntensity = 25;

    /**
     * Writes the square to a temp JPEG and passes its URI as the intent data, which
     * SquareResultActivity reads back. Without a square, as when the photo failed to load, it
     * only says so.
     */
    private void openResultActivity() {
        if (squaredBitmap == null) {
            Toast.makeText(this, "Failed to load the photo", Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(this, SquareResultActivity.class);
        Uri resultImageUri = ImageSaver.saveTempBitmap(this, squaredBitmap, "squared.jpeg");
        intent.setData(resultImageUri);
        startActivity(intent);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up just finishes this screen and returns to whatever started it.
        finish();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_square);

        Analytics.logMainClick("Square", SquareActivity.this);

        setupToolbar("Square Size Pic Editor");

        imageUri = getIntent().getData();

        squareImageView = findViewById(R.id.square_image_view);
        colorButton = findViewById(R.id.button_color);
        blurButton = findViewById(R.id.button_blur);
        cancelButton = findViewById(R.id.button_cancel_square);
        doneButton = findViewById(R.id.button_done_square);

        try {

            // Reads the full image from the content URI. An IOException leaves sourceBitmap null
            // and is only logged.
            sourceBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
            int  orientation = ImageSaver.getOrientation(this, imageUri);
            Log.e("orientation", ""+orientation);
            // Applies the stored orientation so that the square is built from the upright picture.
            sourceBitmap = ImageSaver.rotateBitmap(sourceBitmap, orientation, true);

        } catch (IOException e) {
            e.printStackTrace();
        }

        if (sourceBitmap != null) {

            // 999 selects the blurred background instead of a solid color.
            squaredBitmap = createSquaredBitmap(sourceBitmap, 999, blurIntensity);
            squareImageView.setImageBitmap(squaredBitmap);

        } else {
            Toast.makeText(this, "Failed to load the photo", Toast.LENGTH_LONG).show();
        }

        colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ColorPickerDialogBuilder colorPickerDialogBuilder = ColorPickerDialogBuilder.with(SquareActivity.this);
                colorPickerDialogBuilder.setTitle("Choose color");
                // The dialog always opens on white, not on the color last applied.
                colorPickerDialogBuilder.initialColor(Color.WHITE);
                colorPickerDialogBuilder.wheelType(ColorPickerView.WHEEL_TYPE.FLOWER);
                colorPickerDialogBuilder.density(12);
                // Picking on the wheel changes nothing by itself; only OK below rebuilds the
                // image.
                colorPickerDialogBuilder.setOnColorSelectedListener(new OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int selectedColor) {
                    }
                });


                colorPickerDialogBuilder.setPositiveButton("Ok", new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        if (sourceBitmap != null) {
                            // Rebuilds from the original photo with the chosen fill. The blur
                            // argument is ignored here, because the color is not 999.
                            squaredBitmap = createSquaredBitmap(sourceBitmap, selectedColor, 0);
                            squareImageView.setImageBitmap(squaredBitmap);
                        }
                    }
                });
                colorPickerDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                Dialog colorDialog = colorPickerDialogBuilder.build();
                colorDialog.show();

            }
        });


        blurButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder aBuild = new AlertDialog.Builder(SquareActivity.this);

                final SeekBar blurSeekBar = new SeekBar(SquareActivity.this);
                // The 0 to 25 range matches the clamp in createSquaredBitmap, which lifts 0 to 1.
                blurSeekBar.setMax(25);
                blurSeekBar.setProgress(blurIntensity);

                aBuild.setTitle("Blur");
                aBuild.setMessage("Set Blur Intensity");
                aBuild.setView(blurSeekBar);
                blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Stored as the bar moves. Even if the dialog closes without OK, the next
                        // blur square and the next opening of the dialog use this value.
                        blurIntensity = progress;
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                aBuild.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (sourceBitmap != null) {
                            // Switches back to the blurred background, replacing any solid color
                            // chosen before.
                            squaredBitmap = createSquaredBitmap(sourceBitmap, 999, blurIntensity);
                            squareImageView.setImageBitmap(squaredBitmap);
                        }
                        dialog.dismiss();
                    }
                });
                aBuild.create();
                aBuild.show();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                openResultActivity();

            }
        });

        // Banner ads load only while ads have not been removed. Otherwise their container is set
        // to GONE, so it takes no space.
        if (!AdsPreferences.getInstance(this).isAdsRemoved()) {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("EB67FD1EFD4F2A8B5DB4C66A20A044DF")
                    .build();
            AdView adView = findViewById(R.id.adView);
            adView.loadAd(adRequest);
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
        supportActionBar.setTitle(header);
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setDisplayShowHomeEnabled(true);
    }

    // Pads the bitmap to a square, filled either with a blurred copy (color 999) or a solid color
    private Bitmap createSquaredBitmap(Bitmap srcBitmap, int color, int blurIntensity) {
        // Keeps the radius within 1 to 25, so a value of 0 from the seek bar becomes radius 1.
        blurIntensity = MathUtils.clamp(blurIntensity, 1, 25);

        Log.e("createSquaredBitmap", color + " " + blurIntensity);

        Display display = getWindowManager().getDefaultDisplay();
        Point sizeOfScreen = new Point();
        display.getSize(sizeOfScreen);

        // Landscape: the side of the square is the width, so the photo spans it fully and
        // background bands show above and below.
        if (srcBitmap.getWidth() > srcBitmap.getHeight()) {

            Log.e("createSquaredBitmap", "Condition 1 " + srcBitmap.getWidth() + " " + srcBitmap.getHeight());

            // Wide photos go through ImageSaver.scaleToWidth with 1500 first, and the side is then
            // read from the result. Each pixel of the ARGB_8888 square costs 4 bytes, so a 1500
            // side takes 1500 × 1500 × 4 = 9,000,000 bytes.
            if (srcBitmap.getWidth() > 1500) {
                srcBitmap = ImageSaver.scaleToWidth(srcBitmap, 1500);
            }

            int squareWidth = srcBitmap.getWidth();
            int squareHeight = squareWidth;

            Bitmap newBitmap = Bitmap.createBitmap(squareWidth, squareHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(newBitmap);

            if (color == 999) {

                BitmapBlur blurProcess = BitmapBlur.create(this);
                blurProcess.setBlurRadius(blurIntensity);

                // The blurred copy still has the photo's shape. It is resized to the square's size
                // and drawn at the origin as the backdrop.
                Bitmap blurredBitmap = blurProcess.blurBitmap(srcBitmap);
                blurredBitmap = ImageSaver.resizeBitmap(blurredBitmap, squareWidth, squareHeight);

                canvas.drawBitmap(blurredBitmap, 0, 0, null);
            } else {
                canvas.drawColor(color);
            }

            // Centers the photo on the backdrop. For a 1200 × 800 photo the side is 1200, so the
            // photo is drawn at (0, 200), leaving 200-pixel bands above and below.
            canvas.drawBitmap(srcBitmap, (squareWidth - srcBitmap.getWidth()) / 2, (squareHeight - srcBitmap.getHeight()) / 2, null);

            return newBitmap;

        } else if (srcBitmap.getWidth() < srcBitmap.getHeight()) {

            // Portrait: the same steps as landscape, with the height as the side.
            Log.e("createSquaredBitmap", "Condition 2 " + srcBitmap.getWidth() + " " + srcBitmap.getHeight());

            if (srcBitmap.getHeight() > 1500) {
                srcBitmap = ImageSaver.scaleToHeight(srcBitmap, 1500);
            }


            int squareWidth = srcBitmap.getHeight();
            int squareHeight = squareWidth;

            Bitmap newBitmap = Bitmap.createBitmap(squareWidth, squareHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(newBitmap);

            if (color == 999) {

                BitmapBlur blurProcess = BitmapBlur.create(this);
                blurProcess.setBlurRadius(blurIntensity);

                Bitmap blurredBitmap = blurProcess.blurBitmap(srcBitmap);
                blurredBitmap = ImageSaver.resizeBitmap(blurredBitmap, squareWidth, squareHeight);

                canvas.drawBitmap(blurredBitmap, 0, 0, null);
            } else {
                canvas.drawColor(color);
            }
            // For a 600 × 900 photo the side is 900, so the photo lands at (150, 0) with 150-pixel
            // bands left and right.
            canvas.drawBitmap(srcBitmap, (squareWidth - srcBitmap.getWidth()) / 2, (squareHeight - srcBitmap.getHeight()) / 2, null);

            return newBitmap;

        } else {

            // Already square: there is no downscaling, and the photo drawn at (0, 0) covers the
            // whole backdrop, so the chosen color or blur is hidden in the result.
            Log.e("createSquaredBitmap", "Condition 3 " + srcBitmap.getWidth() + " " + srcBitmap.getHeight());

            int squareWidth = srcBitmap.getWidth();
            int squareHeight = squareWidth;

            Bitmap newBitmap = Bitmap.createBitmap(squareWidth, squareHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(newBitmap);

            if (color == 999) {

                BitmapBlur blurProcess = BitmapBlur.create(this);
                blurProcess.setBlurRadius(blurIntensity);

                Bitmap blurredBitmap = blurProcess.blurBitmap(srcBitmap);
                blurredBitmap = ImageSaver.resizeBitmap(blurredBitmap, squareWidth, squareHeight);

                canvas.drawBitmap(blurredBitmap, 0, 0, null);
            } else {
                canvas.drawColor(color);
            }

            canvas.drawBitmap(srcBitmap, (squareWidth - srcBitmap.getWidth()) / 2, (squareHeight - srcBitmap.getHeight()) / 2, null);

            return newBitmap;

        }


    }
}
