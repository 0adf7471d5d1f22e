/*
 * Serves as one Parcelable creator for many saved-state classes, with kind choosing which class to
 * build. Both createFromParcel methods map kinds 0 to 15 to the same classes and send any other
 * kind to z5.b_2. The one-argument form passes a null class loader, and the two-argument form
 * passes on the caller's loader. newArray follows the same kind-to-class mapping. Adding a kind
 * means adding a case to all three switches.
 */
package app.coordinator;

import J1.p0_2;

import L5.t_2;

import Y1.m_2;

import Y5.y_2;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.H_2;
import androidx.viewpager.widget.l_2;

import p.P0_2;
import p.c1_2;

public final class SavedStateCreator implements Parcelable.ClassLoaderCreator {
    /**
     * Fixed at construction. Values 0 to 15 select a class, and any other value falls to the
     * default branch.
     */
    public final int kind;

    public SavedStateCreator(int i) {
        this.kind = i;
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        switch (this.kind) {
            case 0: {
                return new SparseSavedState(parcel, null);
            }
            case 1: {
                return new p0_2(parcel, null);
            }
            case 2: {
                return new L5.b_2(parcel, null);
            }
            case 3: {
                return new t_2(parcel, null);
            }
            case 4: {
                return new N5.e_2(parcel, null);
            }
            case 5: {
                return new T5.e_2(parcel, null);
            }
            case 6: {
                return new W5.a_2(parcel, null);
            }
            case 7: {
                // Kind 7 reads its fields here rather than in a constructor: two ints and then a
                // nested parcelable. This order must match the order in which they were written.
                m_2 state = new m_2(parcel, null);
                state.a = parcel.readInt();
                state.b = parcel.readInt();
                state.c = parcel.readParcelable(null);
                return state;
            }
            case 8: {
                return new y_2(parcel, null);
            }
            case 9: {
                return new H_2(parcel, null);
            }
            case 10: {
                return new l_2(parcel, null);
            }
            case 11: {
                // Kind 11 carries no data of its own. It expects a null nested parcelable and
                // returns the shared static b instead of building a new object. Anything non-null
                // throws.
                Parcelable readParcelable = parcel.readParcelable(null);
                if (readParcelable != null) {
                    throw new IllegalStateException("superState must be null");
                }
                return c0.b_2.b;
            }
            case 12: {
                return new i0.d_2(parcel, null);
            }
            case 13: {
                return new P0_2(parcel, null);
            }
            case 14: {
                return new c1_2(parcel, null);
            }
            case 15: {
                return new y5.c_2(parcel, null);
            }
            default: {
                return new z5.b_2(parcel, null);
            }
        }
    }

    @Override
    public final Object createFromParcel(Parcel parcel, ClassLoader classLoader) {
        switch (this.kind) {
            case 0: {
                return new SparseSavedState(parcel, classLoader);
            }
            case 1: {
                return new p0_2(parcel, classLoader);
            }
            case 2: {
                return new L5.b_2(parcel, classLoader);
            }
            case 3: {
                return new t_2(parcel, classLoader);
            }
            case 4: {
                return new N5.e_2(parcel, classLoader);
            }
            case 5: {
                return new T5.e_2(parcel, classLoader);
            }
            case 6: {
                return new W5.a_2(parcel, classLoader);
            }
            case 7: {
                m_2 state = new m_2(parcel, classLoader);
                state.a = parcel.readInt();
                state.b = parcel.readInt();
                // Reads in the same order as the loader-less branch, only with the caller's loader
                // for the nested value.
                state.c = parcel.readParcelable(classLoader);
                return state;
            }
            case 8: {
                return new y_2(parcel, classLoader);
            }
            case 9: {
                return new H_2(parcel, classLoader);
            }
            case 10: {
                return new l_2(parcel, classLoader);
            }
            case 11: {
                Parcelable readParcelable = parcel.readParcelable(classLoader);
                if (readParcelable != null) {
                    throw new IllegalStateException("superState must be null");
                }
                return c0.b_2.b;
            }
            case 12: {
                return new i0.d_2(parcel, classLoader);
            }
            case 13: {
                return new P0_2(parcel, classLoader);
            }
            case 14: {
                return new c1_2(parcel, classLoader);
            }
            case 15: {
                return new y5.c_2(parcel, classLoader);
            }
            default: {
                return new z5.b_2(parcel, classLoader);
            }
        }
    }

    @Override
    public final Object[] newArray(int i) {
        switch (this.kind) {
            case 0: {
                return new SparseSavedState[i];
            }
            case 1: {
                return new p0_2[i];
            }
            case 2: {
                return new L5.b_2[i];
            }
            case 3: {
                return new t_2[i];
            }
            case 4: {
                return new N5.e_2[i];
            }
            case 5: {
                return new T5.e_2[i];
            }
            case 6: {
                return new W5.a_2[i];
            }
            case 7: {
                return new m_2[i];
            }
            case 8: {
                return new y_2[i];
            }
            case 9: {
                return new H_2[i];
            }
            case 10: {
                return new l_2[i];
            }
            case 11: {
                return new c0.b_2[i];
            }
            case 12: {
                return new i0.d_2[i];
            }
            case 13: {
                return new P0_2[i];
            }
            case 14: {
                return new c1_2[i];
            }
            case 15: {
                return new y5.c_2[i];
            }
            default: {
                return new z5.b_2[i];
            }
        }
    }
}
