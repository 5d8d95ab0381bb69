/*
 * Drawable wrapper that keeps a corner radius and shadow sizes and reports padding big enough to
 * fit a shadow around a rounded rectangle. Each setter stores its values and calls invalidateSelf
 * so a redraw follows. getPadding derives its insets from the maximum shadow size and the radius
 * through the two static padding helpers, which other code can also call directly.
 */
package app.cardview.shadow;

import androidx.appcompat.graphics.drawable.DrawableWrapper;

import android.graphics.Rect;

public class RoundRectDrawable extends DrawableWrapper {
  /**
   * Used as 1 - COS_45, about 0.29: the share of the radius by which a rounded corner's arc sits
   * inside the square corner.
   */
  static final double COS_45 = Math.cos(Math.toRadians(45.0));

  private float radius;
  private float shadowSize;
  private float maxShadowSize;

  public static float calculateHorizontalPadding(float padding, float cornerRadius, boolean addCorners) {
    if (addCorners) {
      // Example: padding 4 and radius 10 give 4 + 0.29 * 10, about 6.93.
      return (float) (padding + (1.0d - COS_45) * cornerRadius);
    }
    return padding;
  }

  public static float calculateVerticalPadding(float padding, float cornerRadius, boolean addCorners) {
    if (addCorners) {
      // Vertical room is one and a half times the padding: padding 4 and radius 10 give 6 + 2.93,
      // about 8.93.
      return (float) (padding * 1.5f + (1.0d - COS_45) * cornerRadius);
    }
    return padding * 1.5f;
  }

  public float getCornerRadius() {
    return radius;
  }

  public final void setCornerRadius(float radius) {
    this.radius = radius;
    invalidateSelf();
  }

  public void setShadowSize(float size, float maxSize) {
    this.shadowSize = size;
    this.maxShadowSize = maxSize;
    invalidateSelf();
  }

  /**
   * Keeps the current shadow size and replaces only the maximum, which getPadding uses.
   */
  public void setMaxShadowSize(float size) {
    setShadowSize(shadowSize, size);
  }

  /**
   * Room for the shadow: the vertical and horizontal paddings of the max shadow size and the radius,
   * rounded up.
   */
  @Override
  public boolean getPadding(Rect rect) {
    int vertical = (int) Math.ceil(calculateVerticalPadding(maxShadowSize, radius, true));
    int horizontal = (int) Math.ceil(calculateHorizontalPadding(maxShadowSize, radius, true));
    // With max shadow 4 and radius 10 this sets left and right to ceil(6.93) = 7 and top and
    // bottom to ceil(8.93) = 9.
    rect.set(horizontal, vertical, horizontal, vertical);
    return true;
  }

  protected RoundRectDrawable() {
    // Wraps no drawable at first.
    super(null);
  }
}
