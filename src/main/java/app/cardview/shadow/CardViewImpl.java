/*
 * Contract a card view offers to its shadow code: padding mode, background, padding and corner
 * radius.
 */
package app.cardview.shadow;

import android.graphics.drawable.Drawable;

public interface CardViewImpl {
  boolean isCompatPaddingEnabled();

  void setBackgroundDrawable(Drawable drawable);

  void setPadding(int left, int top, int right, int bottom);

  float getRadius();
}
