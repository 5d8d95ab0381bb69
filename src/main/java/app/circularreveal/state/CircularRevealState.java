/*
 * Holds a count and an enabled flag and copies both to and from a Bundle under fixed keys, so the
 * Bundle returned by saveState can be passed back to restoreState later.
 */
package app.circularreveal.state;

import android.os.Bundle;

public final class CircularRevealState {
  private static final String KEY_COUNT = "count";
  private static final String KEY_ENABLED = "enabled";

  private int count;
  private boolean enabled;

  public int getCount() {
    return count;
  }

  public void setCount(int count) {
    this.count = count;
  }

  /**
   * Keys missing from the bundle read back as 0 and false.
   */
  public void restoreState(Bundle bundle) {
    count = bundle.getInt(KEY_COUNT);
    enabled = bundle.getBoolean(KEY_ENABLED);
  }

  public boolean isEnabled() {
    return enabled;
  }

  public Bundle saveState() {
    Bundle bundle = new Bundle();
    bundle.putInt(KEY_COUNT, count);
    bundle.putBoolean(KEY_ENABLED, enabled);
    return bundle;
  }
}
