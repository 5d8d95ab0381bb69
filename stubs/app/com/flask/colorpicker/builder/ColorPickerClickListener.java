/*
 * Stand-in for the colour picker library (not served by the registries): the positive button's
 * listener, handed the chosen colour and every colour offered.
 */
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
