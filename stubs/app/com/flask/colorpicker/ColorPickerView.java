/*
 * Stand-in for the colour picker library (not served by the registries): a row of `density`
 * swatches around the colour wheel; tapping one selects it.
 */
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Unlike the library's view, which draws its wheel itself, this stub builds one tappable child
 * View per evenly spaced hue; tapping one dims every other swatch to 0.35 alpha and notifies the
 * listener.
 */
public class ColorPickerView extends LinearLayout {

    public enum WHEEL_TYPE { FLOWER, CIRCLE }

    private Integer[] colors = new Integer[0];
    private int selectedColor;
    private OnColorSelectedListener listener;

    public ColorPickerView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    /** Offers `density` fully saturated hues, evenly spaced, and selects the initial colour. */
    public void setColors(int density, int initialColor) {
        removeAllViews();
        colors = new Integer[density];
        int swatchHeight = (int) (48 * getResources().getDisplayMetrics().density);
        for (int index = 0; index < density; index++) {
            final int color = Color.HSVToColor(new float[]{360f * index / density, 1f, 1f});
            colors[index] = color;
            View swatch = new View(getContext());
            swatch.setBackgroundColor(color);
            swatch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedColor(color);
                    if (listener != null) {
                        listener.onColorSelected(color);
                    }
                }
            });
            addView(swatch, new LayoutParams(0, swatchHeight, 1f));
        }
        setSelectedColor(initialColor);
    }

    private void setSelectedColor(int color) {
        selectedColor = color;
        for (int index = 0; index < getChildCount(); index++) {
            getChildAt(index).setAlpha(colors[index] == color ? 1f : 0.35f);
        }
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public Integer[] getAllColors() {
        return colors;
    }
}
