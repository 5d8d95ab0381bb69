/*
 * Saved-state parcel that carries a view's parent state plus a map from string keys to Bundles.
 * writeToParcel writes the parent state, the entry count, all keys and then all bundles, in map
 * order. The Parcel constructor reads them back in that same order and pairs keys and bundles by
 * index, so both sides must keep that layout.
 */
package app.state.extendable;

import androidx.collection.SimpleArrayMap;
import androidx.customview.view.AbsSavedState;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class ExtendableSavedState extends AbsSavedState {
  public static final Parcelable.Creator<ExtendableSavedState> CREATOR = new Parcelable.ClassLoaderCreator<ExtendableSavedState>() {

    @Override
    public ExtendableSavedState[] newArray(int size) {
      return new ExtendableSavedState[size];
    }

    @Override
    public ExtendableSavedState createFromParcel(Parcel in, ClassLoader loader) {
      return new ExtendableSavedState(in, loader);
    }

    @Override
    public ExtendableSavedState createFromParcel(Parcel in) {
      // The variant without a class loader passes null to the constructor.
      return new ExtendableSavedState(in, null);
    }
  };
  /**
   * Public and mutable, so callers add or read per-key Bundles directly before saving or after
   * restoring.
   */
  public final SimpleArrayMap<String, Bundle> states;

  @Override
  public String toString() {
    return "ExtendableSavedState{" + Integer.toHexString(System.identityHashCode(this)) + " states=" + this.states + "}";
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // Parent state goes first, matching the super call that reads it in the Parcel constructor.
    super.writeToParcel(parcel, flags);
    int size = this.states.size();
    parcel.writeInt(size);
    String[] keys = new String[size];
    // Parallel arrays: index i in both holds one map entry, which the reader relies on to rebuild
    // the pairs.
    Bundle[] bundles = new Bundle[size];
    for (int index = 0; index < size; index++) {
      keys[index] = this.states.keyAt(index);
      bundles[index] = this.states.valueAt(index);
    }
    parcel.writeStringArray(keys);
    parcel.writeTypedArray(bundles, 0);
  }

  public ExtendableSavedState(Parcelable parcelable) {
    super(parcelable);
    this.states = new SimpleArrayMap<>();
  }

  private ExtendableSavedState(Parcel parcel, ClassLoader classLoader) {
    super(parcel, classLoader);
    // The count comes before the arrays, so both can be sized before reading into them.
    int count = parcel.readInt();
    String[] keys = new String[count];
    parcel.readStringArray(keys);
    Bundle[] bundles = new Bundle[count];
    parcel.readTypedArray(bundles, Bundle.CREATOR);
    // Sized to the count so filling it doesn't grow the map.
    this.states = new SimpleArrayMap<>(count);
    for (int index = 0; index < count; index++) {
      this.states.put(keys[index], bundles[index]);
    }
  }
}
