/*
 * Robolectric checks for RateDialog, which counts accesses in the activity's SharedPreferences.
 * Once a required count is reached it shows a rating dialog whose positive button opens the store
 * page or a feedback mail, depending on the stars. Below that count, or after the user opts out,
 * each access runs the fallback listener instead. The helpers show the dialog and click buttons,
 * idling the main looper after each so posted work has run before the asserts.
 */
package app.rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import lormelin.squarepic.collagemaker.videodownloaderforinsta.photoeditor.R;

@RunWith(RobolectricTestRunner.class)
public class RateDialogTest {

    private AppCompatActivity activity;
    private RateDialog rateDialog;
    private SharedPreferences prefs;
    /**
     * Counts fallback listener calls.
     */
    private int fallbacks;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The test reads the disabled flag and numOfAccess from these preferences to check what
        // RateDialog wrote.
        prefs = activity.getSharedPreferences(activity.getPackageName(), 0);
        rateDialog = new RateDialog(activity, "feedback@example.com").setFallbackListener(() -> fallbacks++);
    }

    private AlertDialog shownDialog(float rating) {
        // A required count of 1 makes this access show the dialog.
        rateDialog.recordAccess(1);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(rating);
        return dialog;
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rateNowAtThresholdOpensStorePage() {
        // Four stars label the positive button Rate Now. Clicking it opens the store page and sets
        // the disabled flag.
        AlertDialog dialog = shownDialog(4);
        assertEquals("Rate Now", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), started.getDataString());
        assertTrue(prefs.getBoolean("disabled", false));
    }

    @Test
    public void rateNowBelowThresholdSendsFeedbackMail() {
        // Two stars relabel the button Feedback. Clicking it sends an ACTION_SEND mail, wrapped in
        // a chooser, to the address given in setUp.
        AlertDialog dialog = shownDialog(2);
        assertEquals("Feedback", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("feedback@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void neverStopsAskingAndNotNowRestartsCount() {
        // The negative button resets numOfAccess to 0 without calling the fallback.
        click(shownDialog(5), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, prefs.getInt("numOfAccess", -1));
        assertEquals(0, fallbacks);

        // The neutral button sets the disabled flag and starts no activity.
        click(shownDialog(5), DialogInterface.BUTTON_NEUTRAL);
        assertTrue(prefs.getBoolean("disabled", false));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Clearing the recorded dialogs makes the null check prove that a disabled RateDialog runs
        // the fallback instead of showing a dialog.
        ShadowDialog.reset();
        rateDialog.recordAccess(1);
        assertEquals(1, fallbacks);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void belowRequiredCountCallsFallback() {
        // With a required count of 3, the first two accesses (counts 1 and 2) run the fallback.
        // The third reaches 3 and shows the dialog with no further fallback.
        rateDialog.recordAccess(3);
        rateDialog.recordAccess(3);
        assertEquals(2, fallbacks);
        assertNull(ShadowDialog.getLatestDialog());
        rateDialog.recordAccess(3);
        assertEquals(2, fallbacks);
        assertFalse(ShadowDialog.getLatestDialog() == null);
    }
}
