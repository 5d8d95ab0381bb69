/*
 * CardView that takes part in Material circular reveal animations by forwarding its
 * CircularRevealWidget calls to a CircularRevealHelper made in the constructor. The helper calls
 * back into actualDraw and actualIsOpaque to get plain CardView behaviour. So drawing and opacity
 * go from the view to the helper and back to super, while the reveal info, scrim colour and
 * overlay drawable live in the helper.
 */
package app.circularreveal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

import com.google.android.material.circularreveal.CircularRevealHelper;
import com.google.android.material.circularreveal.CircularRevealWidget;

public class RevealCardView extends CardView implements CircularRevealWidget {
    /**
     * Assigned once in the constructor; the forwarding methods without a null check rely on it
     * being set.
     */
    private CircularRevealHelper delegate;

    @Override
    public void buildCircularRevealCache() {
        this.delegate.buildCircularRevealCache();
    }

    @Override
    public void destroyCircularRevealCache() {
        this.delegate.destroyCircularRevealCache();
    }

    @Override
    public void draw(Canvas canvas) {
        // The delegate stays null until the constructor assigns it, so until then plain CardView
        // drawing is used.
        if (this.delegate != null) {
            this.delegate.draw(canvas);
            return;
        }
        super.draw(canvas);
    }

    public Drawable getCircularRevealOverlayDrawable() {
        return this.delegate.getCircularRevealOverlayDrawable();
    }

    @Override
    public int getCircularRevealScrimColor() {
        return this.delegate.getCircularRevealScrimColor();
    }

    @Override
    public CircularRevealWidget.RevealInfo getRevealInfo() {
        return this.delegate.getRevealInfo();
    }

    @Override
    public boolean isOpaque() {
        if (this.delegate != null) {
            return this.delegate.isOpaque();
        }
        return super.isOpaque();
    }

    @Override
    public void setCircularRevealOverlayDrawable(Drawable drawable) {
        this.delegate.setCircularRevealOverlayDrawable(drawable);
    }

    @Override
    public void setCircularRevealScrimColor(int color) {
        this.delegate.setCircularRevealScrimColor(color);
    }

    @Override
    public void setRevealInfo(CircularRevealWidget.RevealInfo revealInfo) {
        this.delegate.setRevealInfo(revealInfo);
    }

    /**
     * The helper calls this to paint the card itself; it must call super.draw, because draw would
     * send the call back into the helper.
     */
    @Override
    public void actualDraw(Canvas canvas) {
        super.draw(canvas);
    }

    @Override
    public boolean actualIsOpaque() {
        return super.isOpaque();
    }

    public RevealCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set after super returns, so overridden calls made while CardView is being built see a
        // null delegate.
        this.delegate = new CircularRevealHelper(this);
    }
}
