package app.circularreveal.view;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.cardview.widget.CardView;

import com.google.android.material.circularreveal.CircularRevealHelper;
import com.google.android.material.circularreveal.CircularRevealWidget;

/**
 * A CardView that forwards every circular-reveal call to its CircularRevealHelper delegate.
 */
public class RevealCardView extends CardView implements CircularRevealWidget {
    private CircularRevealHelper delegate;

    @Override
    public void buildCircularRevealCache() {
        this.delegate.buildCircularRevealCache();
        throw null;
    }

    @Override
    public void destroyCircularRevealCache() {
        this.delegate.destroyCircularRevealCache();
        throw null;
    }

    @Override
    public void draw(Canvas canvas) {
        // With no helper attached, drawing falls back to CardView's own drawing.
        CircularRevealHelper circularRevealHelper = this.delegate;
        if (circularRevealHelper != null) {
            circularRevealHelper.draw(canvas);
            throw null;
        }
        super.draw(canvas);
    }

    public Drawable getCircularRevealOverlayDrawable() {
        this.delegate.getCircularRevealOverlayDrawable();
        throw null;
    }

    @Override
    public int getCircularRevealScrimColor() {
        this.delegate.getCircularRevealScrimColor();
        throw null;
    }

    @Override
    public CircularRevealWidget.RevealInfo getRevealInfo() {
        this.delegate.getRevealInfo();
        throw null;
    }

    @Override
    public boolean isOpaque() {
        // Same fallback as draw: without a helper, opacity comes from CardView.
        CircularRevealHelper circularRevealHelper = this.delegate;
        if (circularRevealHelper != null) {
            circularRevealHelper.isOpaque();
            throw null;
        }
        return super.isOpaque();
    }

    @Override
    public void setCircularRevealOverlayDrawable(Drawable drawable) {
        this.delegate.setCircularRevealOverlayDrawable(drawable);
        throw null;
    }

    @Override
    public void setCircularRevealScrimColor(int color) {
        this.delegate.setCircularRevealScrimColor(color);
        throw null;
    }

    @Override
    public void setRevealInfo(CircularRevealWidget.RevealInfo revealInfo) {
        this.delegate.setRevealInfo(revealInfo);
        throw null;
    }

    protected RevealCardView() {
        super(null);
    }
}
