/*
 * Saved state that adds a sparse map from int keys to parcelable states on top of the base state
 * its superclass writes. Writing puts the count, then the key array, then the value array. Reading
 * consumes them in that same order and rebuilds the map.
 */
package app.coordinator;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

public final class SparseSavedState extends c0.b_2 {
    /**
     * Kind 0 of the shared creator builds this class.
     */
    public static final Parcelable.Creator<SparseSavedState> CREATOR = new SavedStateCreator(0);
    public SparseArray states;

    public SparseSavedState(Parcel parcel, ClassLoader classLoader) {
        super(parcel, classLoader);
        int readInt = parcel.readInt();
        // The array is sized from the count before readIntArray, because that call needs an array
        // of exactly the written length.
        int[] iArr = new int[readInt];
        parcel.readIntArray(iArr);
        Parcelable[] readParcelableArray = parcel.readParcelableArray(classLoader);
        // append fits here because keys come back in the ascending order that keyAt produced when
        // writing.
        this.states = new SparseArray(readInt);
        for (int i = 0; i < readInt; i++) {
            this.states.append(iArr[i], readParcelableArray[i]);
        }
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        // A null map writes a count of 0 and two empty arrays, which reads back as an empty map
        // rather than null.
        int size = this.states != null ? this.states.size() : 0;
        parcel.writeInt(size);
        int[] iArr = new int[size];
        Parcelable[] parcelableArr = new Parcelable[size];
        for (int j = 0; j < size; j++) {
            iArr[j] = this.states.keyAt(j);
            parcelableArr[j] = (Parcelable) this.states.valueAt(j);
        }
        parcel.writeIntArray(iArr);
        parcel.writeParcelableArray(parcelableArr, i);
    }

    public SparseSavedState(Parcelable parcelable) {
        super(parcelable);
    }
}
