/*
 * A LinearLayout that builds three stacked TextViews in code and fills them from a
 * UnifiedNativeAd. Colours come from whatever NativeAdStyle is held when setNativeAd runs.
 * setStyles alone repaints nothing, so call it before setNativeAd.
 */
package lormelin.squarepic.collagemaker.videodownloaderforinsta.photoeditor.nativetemplates;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * Shows a native ad handed to setNativeAd: its headline, body and call to action
 */
public class TemplateView extends LinearLayout {

    private final TextView headlineView;
    private final TextView bodyView;
    private final TextView callToActionView;
    /**
     * White background and black text until setStyles replaces it.
     */
    private NativeAdStyle styles = new NativeAdStyle.NativeAdStyleBuilder().build();

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        headlineView = new TextView(context);
        bodyView = new TextView(context);
        callToActionView = new TextView(context);
        // Added in this order, so the headline sits on top, then the body, then the call to
        // action.
        addView(headlineView);
        addView(bodyView);
        addView(callToActionView);
    }

    public void setStyles(NativeAdStyle styles) {
        this.styles = styles;
    }

    public void setNativeAd(UnifiedNativeAd nativeAd) {
        setBackgroundColor(styles.getBackgroundColor());
        headlineView.setText(nativeAd.getHeadline());
        bodyView.setText(nativeAd.getBody());
        callToActionView.setText(nativeAd.getCallToAction());
        // All three views get the same text colour.
        for (TextView view : new TextView[]{headlineView, bodyView, callToActionView}) {
            view.setTextColor(styles.getTextColor());
        }
    }
}
