/*
 * Robolectric checks for four unrelated helpers: a card view that draws a circular reveal, a
 * rounded-rectangle drawable's shadow padding, a Bundle-backed state object, and a Parcelable
 * saved state that holds named Bundles. Each test builds its object directly, drives it through
 * setters or a save and restore round trip, and asserts on the visible result.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.customview.view.AbsSavedState;

import app.cardview.shadow.RoundRectDrawable;
import app.circularreveal.state.CircularRevealState;
import app.circularreveal.view.RevealCardView;
import app.state.extendable.ExtendableSavedState;

import com.google.android.material.circularreveal.CircularRevealWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OtherCodePartsTest {

    @Test
    public void revealCardViewDrawsThroughItsHelper() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        // The card starts from an empty attribute set. Elevation and radius are then set to zero,
        // so no shadow or rounded corner changes the pixels checked below.
        RevealCardView card = new RevealCardView(activity, Robolectric.buildAttributeSet().build());
        card.setCardBackgroundColor(Color.WHITE);
        card.setCardElevation(0);
        card.setRadius(0);
        card.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        card.layout(0, 0, 100, 100);
        ColorDrawable overlay = new ColorDrawable(Color.BLUE);

        // The reveal is centred at (50,50) with radius 20, so it covers only part of the 100 by
        // 100 card.
        card.setRevealInfo(new CircularRevealWidget.RevealInfo(50, 50, 20));
        card.setCircularRevealScrimColor(Color.RED);
        card.setCircularRevealOverlayDrawable(overlay);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        card.draw(new Canvas(bitmap));

        assertEquals(20, card.getRevealInfo().radius, 0f);
        assertEquals(Color.RED, card.getCircularRevealScrimColor());
        assertEquals(overlay, card.getCircularRevealOverlayDrawable());
        assertEquals(Color.RED, bitmap.getPixel(50, 50));
        // (2,98) lies about 68 pixels from the centre, well outside the 20 pixel circle. Red there
        // means the scrim covers the whole card, not just the circle.
        assertEquals(Color.RED, bitmap.getPixel(2, 98));
        assertFalse(card.isOpaque());
    }

    @Test
    public void roundRectDrawablePadsForShadowAndCorners() {
        RoundRectDrawable drawable = new RoundRectDrawable() { };
        drawable.setCornerRadius(8);
        drawable.setShadowSize(2, 3);
        drawable.setMaxShadowSize(4);
        Rect padding = new Rect();

        // With radius 8, shadow sizes 2 and 3 and a maximum of 4, getPadding returns true and
        // gives insets of 7 at the sides and 9 at top and bottom.
        assertTrue(drawable.getPadding(padding));
        assertEquals(8, drawable.getCornerRadius(), 0f);
        assertEquals(new Rect(7, 9, 7, 9), padding);
        // With corner padding off and a maximum shadow of 4, the static helpers give 4
        // horizontally and 6 vertically.
        assertEquals(4f, RoundRectDrawable.calculateHorizontalPadding(4, 8, false), 0f);
        assertEquals(6f, RoundRectDrawable.calculateVerticalPadding(4, 8, false), 0f);
    }

    @Test
    public void circularRevealStateRoundTripsThroughBundle() {
        Bundle saved = new Bundle();
        saved.putInt("count", 3);
        saved.putBoolean("enabled", true);
        CircularRevealState state = new CircularRevealState();
        // restoreState reads the count and enabled keys, so the state starts at 3 and enabled, and
        // adding one gives 4.
        state.restoreState(saved);
        state.setCount(state.getCount() + 1);

        CircularRevealState restored = new CircularRevealState();
        // A fresh instance restored from saveState must get back both the incremented count and
        // the flag.
        restored.restoreState(state.saveState());
        assertEquals(4, restored.getCount());
        assertTrue(restored.isEnabled());
    }

    @Test
    public void extendableSavedStateRoundTripsThroughParcel() {
        ExtendableSavedState state = new ExtendableSavedState(AbsSavedState.EMPTY_STATE);
        // The keys go in as b, a, c. The loop below compares index by index between the two maps
        // instead of assuming insertion order.
        for (String key : new String[]{"b", "a", "c"}) {
            Bundle bundle = new Bundle();
            bundle.putString("name", key + "-value");
            state.states.put(key, bundle);
        }
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        // Writing leaves the position at the end, so it is reset to 0 before reading.
        parcel.setDataPosition(0);

        ExtendableSavedState read = ExtendableSavedState.CREATOR.createFromParcel(parcel);
        assertEquals(3, read.states.size());
        for (int index = 0; index < 3; index++) {
            // Each key must come back at the same index and keep its own bundle, whose value is
            // built from the key.
            assertEquals(state.states.keyAt(index), read.states.keyAt(index));
            assertEquals(read.states.keyAt(index) + "-value", read.states.valueAt(index).getString("name"));
        }
        parcel.recycle();
    }
}
