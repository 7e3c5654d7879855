/*
 * Extends AbsSavedState with a String-to-Bundle map so view state can carry extra named bundles
 * through a Parcel. writeToParcel writes the parent state, the entry count, all keys, then all
 * bundles. The private Parcel constructor reads them back in that exact order, and CREATOR routes
 * both createFromParcel variants to it.
 */
package state;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.SimpleArrayMap;

/**
 * Simple implementation that allows us to save Bundle objects.
 */
public class SavedStateWithBundles extends androidx.customview.view.AbsSavedState {
    public static final Parcelable.Creator<SavedStateWithBundles> CREATOR
            = new Parcelable.ClassLoaderCreator<SavedStateWithBundles>() {
        @Override
        public SavedStateWithBundles createFromParcel(Parcel in) {
            // Passes null as the loader when none is supplied.
            return new SavedStateWithBundles(in, null);
        }

        @Override
        public SavedStateWithBundles createFromParcel(Parcel in, ClassLoader loader) {
            return new SavedStateWithBundles(in, loader);
        }

        @Override
        public SavedStateWithBundles[] newArray(int size) {
            return new SavedStateWithBundles[size];
        }
    };
    public final SimpleArrayMap<String, Bundle> bundles;

    public SavedStateWithBundles(Parcelable superState) {
        super(superState);
        bundles = new SimpleArrayMap<>();
    }

    /**
     * The arrays are sized from the count read first, so they match the lengths written. Pairs are
     * rebuilt by index: keys [a, b] with bundles [x, y] give a→x and b→y. A count of 0 yields an
     * empty map.
     */
    private SavedStateWithBundles(Parcel in, ClassLoader loader) {
        super(in, loader);
        final int N = in.readInt();
        final String[] keys = new String[N];
        in.readStringArray(keys);

        final Bundle[] values = new Bundle[N];
        in.readTypedArray(values, Bundle.CREATOR);

        bundles = new SimpleArrayMap<>(N);
        for (int i = 0; i < N; i++) {
            bundles.put(keys[i], values[i]);
        }
    }

    @Override
    public String toString() {
        return "ExtendableSavedState{"
                + Integer.toHexString(System.identityHashCode(this))
                + " states=" + bundles
                + "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        final int N = bundles.size();
        dest.writeInt(N);
        final String[] keys = new String[N];
        final Bundle[] values = new Bundle[N];
        // Splits the map into parallel arrays in index order, because the reader relies on keys[i]
        // pairing with values[i].
        for (int i = 0; i < N; i++) {
            keys[i] = bundles.keyAt(i);
            values[i] = bundles.valueAt(i);
        }
        dest.writeStringArray(keys);
        dest.writeTypedArray(values, 0);
    }
}
