/*
 * Stand-in for the colour picker library (not served by the registries): told of each colour the
 * user taps.
 */
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
