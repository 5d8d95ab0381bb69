/*
 * create sets a radius of 25 and a size limit of 800, and the chained setters change either one.
 * blurBitmap returns a new ARGB_8888 bitmap at the scaled size.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

/**
 * Blurs a bitmap with RenderScript, scaling it down to a maximum size first
 */

public class BitmapBlur {

    private float maxSize;
    private int blurRadius;
    private Context context;

    private BitmapBlur(Context context) {

        this.context = context;

        this.setBlurRadius(25);
        this.setMaxSize(800);
    }

    public static BitmapBlur create(Context context) {
        return new BitmapBlur(context);
    }

    public Bitmap scaleBitmap(Bitmap source) {

        // Takes the smaller factor so both sides fit. A 1600×1200 source at maxSize 800 gives
        // min(0.5, 0.667) = 0.5 and becomes 800×600. A factor above 1 enlarges images smaller than
        // the limit.
        float ratio = Math.min(
                getMaxSize() / source.getWidth(),
                getMaxSize() / source.getHeight());

        int width = Math.round(ratio * source.getWidth());
        int height = Math.round(ratio * source.getHeight());
        return Bitmap.createScaledBitmap(source, width, height, true);
    }

    public Bitmap blurBitmap(Bitmap srcBitmap) {

        RenderScript rs = RenderScript.create(context);

        // A maxSize of 0 or less skips scaling and blurs at full size.
        if (getMaxSize() > 0) {
            srcBitmap = scaleBitmap(srcBitmap);
        }

        Bitmap outBitmap = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Allocation allIn = Allocation.createFromBitmap(rs, srcBitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_GRAPHICS_TEXTURE);
        Allocation allOut = Allocation.createFromBitmap(rs, outBitmap);

        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, allIn.getElement());
        // ScriptIntrinsicBlur accepts radii only up to 25, so the default is already the largest
        // allowed.
        blurScript.setRadius(getBlurRadius());
        blurScript.setInput(allIn);
        blurScript.forEach(allOut);

        allOut.copyTo(outBitmap);
        // A new RenderScript context is created on every call and destroyed here, which frees the
        // allocations and script made with it.
        rs.destroy();
        return outBitmap;
    }

    public float getMaxSize() {
        return maxSize;
    }

    public BitmapBlur setMaxSize(float maxSize) {
        this.maxSize = maxSize;
        return this;
    }

    public int getBlurRadius() {
        return blurRadius;
    }

    public BitmapBlur setBlurRadius(int blurRadius) {
        this.blurRadius = blurRadius;
        return this;
    }
}
