package app.circularreveal.state;

import android.os.Bundle;

/**
 * State with a count and an enabled flag that round-trips through a Bundle.
 */
public final class CircularRevealState {
  public int getCount() {
    throw null;
  }

  public void setCount(int count) {
    throw null;
  }

  public void restoreState(Bundle bundle) {
    throw null;
  }

  public boolean isEnabled() {
    throw null;
  }

  public Bundle saveState() {
    throw null;
  }
}
