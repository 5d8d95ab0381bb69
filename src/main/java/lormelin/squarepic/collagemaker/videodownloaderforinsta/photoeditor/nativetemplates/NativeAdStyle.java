/*
 * Holds an immutable pair of colours for TemplateView, made through the builder. build copies the
 * builder's fields, so a built style never changes afterwards.
 */
package lormelin.squarepic.collagemaker.videodownloaderforinsta.photoeditor.nativetemplates;

import android.graphics.Color;

/**
 * Colours a TemplateView shows its native ad in
 */
public class NativeAdStyle {

    private final int backgroundColor;
    private final int textColor;

    private NativeAdStyle(NativeAdStyleBuilder builder) {
        backgroundColor = builder.backgroundColor;
        textColor = builder.textColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public static class NativeAdStyleBuilder {

        /**
         * Defaults are a white background and black text.
         */
        private int backgroundColor = Color.WHITE;
        private int textColor = Color.BLACK;

        public NativeAdStyle build() {
            return new NativeAdStyle(this);
        }
    }
}
