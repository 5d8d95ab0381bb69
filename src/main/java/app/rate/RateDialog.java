/*
 * Asks for a star rating in an alert dialog and routes the answer. Ratings under the threshold go
 * to a feedback callback or a prefilled email, and higher ones open the store page. Set options
 * through the chained setters before calling show or recordAccess, because each of those rebuilds
 * the dialog from the current fields. A preferences file named after the package holds a launch
 * counter and a disabled flag; the Not Now and Never buttons reset or set them. Optional listeners
 * hear about submitted ratings and about times the dialog is skipped.
 */
package app.rate;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.util.Analytics;

import lormelin.squarepic.collagemaker.videodownloaderforinsta.photoeditor.R;

/**
 * Rate Dialog to record user's rating and redirect to store
 */
public class RateDialog implements DialogInterface.OnClickListener {

    private static final String TAG = RateDialog.class.getSimpleName();
    private final Context context;
    private String title = null;
    private String message = null;
    private AlertDialog alertDialog;
    /**
     * Stays at 0 unless setColor is called. buildDialog tints the stars for any value other than
     * -1, including 0.
     */
    private int accentColor;
    private RatingCallback callback;
    private RatingListener ratingListener;
    SharedPreferences prefs;
    private View contentView;
    private RatingBar ratingBar;
    private TextView ratingText;

    private boolean storeOnLowRating = false;
    /**
     * Star values are compared with this directly. With the default 4, a rating of 4 or 5 counts
     * as high and anything below 4 as low.
     */
    private int threshold = 4;
    private boolean showNeverButton = true;
    private String email;

    private RateFallbackListener fallbackListener;

    public RateDialog(Context context, String email) {

        this.context = context;
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        this.email = email;
    }

    /**
     * Builds a fresh dialog on every call, so setter changes made since the last call take effect.
     * The neutral button is looked up only after show, because getButton returns the dialog's
     * buttons once it has been shown.
     */
    public void show() {
        buildDialog();
        alertDialog.show();
        alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setVisibility(View.INVISIBLE); // hide Never button
    }

    public RateDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public RateDialog setShowNeverButton(boolean show) {
        showNeverButton = show;
        return this;
    }

    public RateDialog setMessage(String msg) {
        this.message = msg;
        return this;
    }

    public RateDialog setThreshold(int threshold) {
        this.threshold = threshold;
        return this;
    }

    public RateDialog setColor(int color) {
        this.accentColor = color;
        return this;
    }

    public RateDialog setStoreOnLowRating(boolean storeOnLowRating) {
        this.storeOnLowRating = storeOnLowRating;
        return this;
    }

    public RateDialog setCallback(RatingCallback callback) {
        this.callback = callback;
        return this;
    }

    public RateDialog setRatingListener(RatingListener ratingListener) {
        this.ratingListener = ratingListener;
        return this;
    }

    public RateDialog setFallbackListener(RateFallbackListener fallbackListener) {
        this.fallbackListener = fallbackListener;
        return this;
    }

    /**
     * Addresses the one email given to the constructor and puts the package name in the subject.
     * The chooser lets the user pick which mail app handles it.
     */
    private void sendFeedbackEmail() {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/email");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        i.putExtra(Intent.EXTRA_SUBJECT, "App Report (" + context.getPackageName() + ")");
        i.putExtra(Intent.EXTRA_TEXT, "");

        context.startActivity(Intent.createChooser(i, "Send mail..."));
    }

    /**
     * Counts an access and shows the rate dialog once the required count is reached
     */
    public void recordAccess(int requiredCount) {

        Log.e("Rate", "RateAvailable called 0");

        // Building before the count check makes sure alertDialog and ratingBar exist even on calls
        // that show nothing.
        buildDialog();

        SharedPreferences.Editor editor = prefs.edit();
        // The counter persists across launches and has no cap. With requiredCount 3, the third
        // call and every later one reach showRateOrPrompt, until a Not Now press resets the count
        // to 0 (only when the Never button is enabled).
        int numAccess = prefs.getInt("numOfAccess", 0) + 1;
        editor.putInt("numOfAccess", numAccess);
        editor.apply();

        // enough accesses counted to ask for a rating
        if (numAccess >= requiredCount) {
            Log.e("Rate", "RateAvailable called 00");
            showRateOrPrompt();
        }
        else {
            Log.e("Rate", "RateAvailable called 1");
            if (fallbackListener != null) {
                Log.e("Rate", "RateAvailable called 2");
                fallbackListener.onRateUnavailable();
            }
        }
    }

    private void showRateOrPrompt() {

        // The dialog shows while the disabled flag is unset. Once the flag is set, it still shows
        // if the Never button is turned off; otherwise the fallback listener is told instead.
        if (!prefs.getBoolean("disabled", false)) {
            buildDialog();
            alertDialog.show();
        }
        else if (!showNeverButton) {
            buildDialog();
            alertDialog.show();
        }
        else if (fallbackListener != null) {
            Log.e("Rate", "RateAvailable called 2");
            fallbackListener.onRateUnavailable();
        }
    }

    /**
     * Handles all three buttons, because buildDialog registers this object as their listener.
     * Whichever button was pressed, the dialog is hidden at the end.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {

        if (which == DialogInterface.BUTTON_POSITIVE) {
            // getRating returns a float, so this comparison keeps fractions. The int casts passed
            // to the callbacks below truncate, so 3.5 is reported as 3.
            if (ratingBar.getRating() < threshold) {
                if (callback == null) {
                    // open default feedback mail
                    sendFeedbackEmail();
                }
                else {
                    callback.onRated((int) ratingBar.getRating());
                }
            }
            else if (!storeOnLowRating) {
                // When storeOnLowRating is set, the star listener in buildDialog opens the store
                // for high ratings instead, so this button press does not open it.
                openStore();
            }
            // Any submitted rating, low or high, stops later prompts when the Never button is
            // enabled.
            if (showNeverButton) {
                disableRating();
            }
            if (ratingListener != null) {
                ratingListener.onRatingSubmitted((int) ratingBar.getRating());
            }
        }

        if (which == DialogInterface.BUTTON_NEUTRAL) {
            if (showNeverButton) {
                disableRating();
            }
        }

        if (which == DialogInterface.BUTTON_NEGATIVE) {
            if (showNeverButton) {
                // Not Now restarts the access count, so the next prompt waits for another
                // requiredCount calls.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("numOfAccess", 0);
                editor.apply();
            }
        }

        alertDialog.hide();
    }

    private void buildDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        contentView = LayoutInflater.from(context).inflate(R.layout.stars, null);

        String title = this.title;
        if (title == null) {
            title = "Rate this app";
        }

        String msg = this.message;
        if (msg == null) {
            msg = "How much do you love our app?";
        }
        ratingText = contentView.findViewById(R.id.text_content);
        ratingText.setText(msg);

        ratingBar = contentView.findViewById(R.id.ratingBar);
        // Starts at five stars, so a user who only taps the positive button submits a 5.
        ratingBar.setRating(5);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                Log.d(TAG, "Rating changed : " + rating);
                if (alertDialog != null) {
                    // Relabels the positive button to match where it will lead: the store at or
                    // above the threshold, feedback below it.
                    if (rating >= threshold) {
                        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setText("Rate Now");
                    }
                    else {
                        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setText("Feedback");
                    }
                }
                // In this mode, reaching the threshold opens the store straight from the stars,
                // without waiting for a button press.
                if (storeOnLowRating) {
                    if (rating >= threshold) {
                        openStore();
                        if (ratingListener != null) {
                            ratingListener.onRatingSubmitted((int) ratingBar.getRating());
                        }
                    }
                }
            }

        });

        if (accentColor != -1) {
            // Layers 1 and 2 of the rating bar's progress drawable are the secondary-progress and
            // progress stars. The background layer 0 keeps its own colour.
            LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
            stars.getDrawable(2).setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(1).setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
        }

        if (showNeverButton) {
            builder.setTitle(title);
            builder.setView(contentView);
            builder.setNegativeButton("Not Now", this);
            builder.setPositiveButton("Rate Now", this);
            builder.setNeutralButton("Never", this);
            alertDialog = builder.create();
        }
        else {
            builder.setTitle(title);
            builder.setView(contentView);
            builder.setNegativeButton("Not Now", this);
            builder.setPositiveButton("Rate Now", this);
            alertDialog = builder.create();
        }
    }

    private void disableRating() {
        // Writes to the same package-named preferences file as prefs, so showRateOrPrompt sees the
        // flag.
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
        editor.putBoolean("disabled", true);
        editor.apply();
    }

    private void openStore() {

        // logging event
        Analytics.logMiscClick("Rate", context);

        final String appPackageName = context.getPackageName();
        try {
            // Tries the store app's market scheme first. It falls back to the web listing when no
            // activity handles that scheme.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        }
        catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }
}
