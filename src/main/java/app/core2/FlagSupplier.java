/*
 * Maps an integer kind to one configuration value and returns it boxed through the ValueSupplier
 * get method. Every kind follows the same pattern: fetch an object through a static accessor,
 * null-check it with getClass, then call b() on one static holder field and null-check that result
 * too. Most kinds yield a Boolean, kinds 9 and 18 yield an Integer narrowed from a Long, and kind
 * 27 yields a Long. The thirty shared constants cover kinds 0 to 29, and any kind outside 0 to 28
 * falls through to the default branch.
 */
package app.core2;

import com.google.android.gms.internal.measurement.A2_2;
import com.google.android.gms.internal.measurement.B2_2;
import com.google.android.gms.internal.measurement.C2_2;
import com.google.android.gms.internal.measurement.D2_2;
import com.google.android.gms.internal.measurement.E2_2;
import com.google.android.gms.internal.measurement.H2_2;
import com.google.android.gms.internal.measurement.H3_2;
import com.google.android.gms.internal.measurement.I3_2;
import com.google.android.gms.internal.measurement.J2_2;
import com.google.android.gms.internal.measurement.J3_2;
import com.google.android.gms.internal.measurement.K2_2;
import com.google.android.gms.internal.measurement.K3_2;
import com.google.android.gms.internal.measurement.L2;
import com.google.android.gms.internal.measurement.L3_2;
import com.google.android.gms.internal.measurement.M2_2;
import com.google.android.gms.internal.measurement.M3_2;
import com.google.android.gms.internal.measurement.N2_2;
import com.google.android.gms.internal.measurement.N3_2;
import com.google.android.gms.internal.measurement.O2_2;
import com.google.android.gms.internal.measurement.O3_2;
import com.google.android.gms.internal.measurement.P2_2;
import com.google.android.gms.internal.measurement.P3_2;
import com.google.android.gms.internal.measurement.Q2_2;
import com.google.android.gms.internal.measurement.Q3;
import com.google.android.gms.internal.measurement.R2_2;
import com.google.android.gms.internal.measurement.R3_2;
import com.google.android.gms.internal.measurement.S2_2;
import com.google.android.gms.internal.measurement.S3_2;
import com.google.android.gms.internal.measurement.U2_2;
import com.google.android.gms.internal.measurement.Z3_2;
import com.google.android.gms.internal.measurement.a4_2;
import com.google.android.gms.internal.measurement.c4_2;
import com.google.android.gms.internal.measurement.d2_2;
import com.google.android.gms.internal.measurement.f2_2;
import com.google.android.gms.internal.measurement.f3_2;
import com.google.android.gms.internal.measurement.g2_2;
import com.google.android.gms.internal.measurement.h2_2;
import com.google.android.gms.internal.measurement.h3_2;
import com.google.android.gms.internal.measurement.i2_2;
import com.google.android.gms.internal.measurement.i3_2;
import com.google.android.gms.internal.measurement.j2_2;
import com.google.android.gms.internal.measurement.k2;
import com.google.android.gms.internal.measurement.l2;
import com.google.android.gms.internal.measurement.m2;
import com.google.android.gms.internal.measurement.n2_2;
import com.google.android.gms.internal.measurement.o2_2;
import com.google.android.gms.internal.measurement.p2_2;
import com.google.android.gms.internal.measurement.q2;
import com.google.android.gms.internal.measurement.r2_2;
import com.google.android.gms.internal.measurement.r3;
import com.google.android.gms.internal.measurement.s2_2;
import com.google.android.gms.internal.measurement.t3_2;
import com.google.android.gms.internal.measurement.u3;
import com.google.android.gms.internal.measurement.v2_2;
import com.google.android.gms.internal.measurement.x2_2;
import com.google.android.gms.internal.measurement.y2_2;
import com.google.android.gms.internal.measurement.z2;

import java.util.List;

// Supplies one flag value per kind; each case first reads the flag registry so it is loaded.
public final class FlagSupplier implements ValueSupplier {
  /**
   * Shared instances whose kind equals their numeric suffix; reusing them avoids building a new
   * supplier per lookup, while the public constructor still accepts any other int.
   */
  public static final FlagSupplier FLAG_0 =
      new FlagSupplier(0);
  public static final FlagSupplier FLAG_1 =
      new FlagSupplier(1);
  public static final FlagSupplier FLAG_2 =
      new FlagSupplier(2);
  public static final FlagSupplier FLAG_3 =
      new FlagSupplier(3);
  public static final FlagSupplier FLAG_4 =
      new FlagSupplier(4);
  public static final FlagSupplier FLAG_5 =
      new FlagSupplier(5);
  public static final FlagSupplier FLAG_6 =
      new FlagSupplier(6);
  public static final FlagSupplier FLAG_7 =
      new FlagSupplier(7);
  public static final FlagSupplier FLAG_8 =
      new FlagSupplier(8);
  public static final FlagSupplier FLAG_9 =
      new FlagSupplier(9);
  public static final FlagSupplier FLAG_10 =
      new FlagSupplier(10);
  public static final FlagSupplier FLAG_11 =
      new FlagSupplier(11);
  public static final FlagSupplier FLAG_12 =
      new FlagSupplier(12);
  public static final FlagSupplier FLAG_13 =
      new FlagSupplier(13);
  public static final FlagSupplier FLAG_14 =
      new FlagSupplier(14);
  public static final FlagSupplier FLAG_15 =
      new FlagSupplier(15);
  public static final FlagSupplier FLAG_16 =
      new FlagSupplier(16);
  public static final FlagSupplier FLAG_17 =
      new FlagSupplier(17);
  public static final FlagSupplier FLAG_18 =
      new FlagSupplier(18);
  public static final FlagSupplier FLAG_19 =
      new FlagSupplier(19);
  public static final FlagSupplier FLAG_20 =
      new FlagSupplier(20);
  public static final FlagSupplier FLAG_21 =
      new FlagSupplier(21);
  public static final FlagSupplier FLAG_22 =
      new FlagSupplier(22);
  public static final FlagSupplier FLAG_23 =
      new FlagSupplier(23);
  public static final FlagSupplier FLAG_24 =
      new FlagSupplier(24);
  public static final FlagSupplier FLAG_25 =
      new FlagSupplier(25);
  public static final FlagSupplier FLAG_26 =
      new FlagSupplier(26);
  public static final FlagSupplier FLAG_27 =
      new FlagSupplier(27);
  public static final FlagSupplier FLAG_28 =
      new FlagSupplier(28);
  public static final FlagSupplier FLAG_29 =
      new FlagSupplier(29);

  /**
   * Selects the branch in get and is fixed at construction, so an instance reads the same source
   * on every call.
   */
  public final int kind;

  public FlagSupplier(int kind) {
    this.kind = kind;
  }

  /**
   * Returns Object because the branches box different types; callers must cast by kind: Boolean
   * for most, Integer for 9 and 18, Long for 27. A null from either accessor raises
   * NullPointerException, and a stored value of another boxed type raises ClassCastException.
   */
  @Override
  public final Object get() {
    // Several kinds share a holder class and differ only in which static field they read; for
    // example kinds 10 to 15 all use x2_2.
    switch (kind) {
      // The accessor result is cast to Q2_2 and then to P2_2 and null-checked; both casts must
      // succeed before field a of P2_2 is read.
      case 0: {
        List flags = FlagRegistry.flags;
        ((P2_2) (Q2_2) N2_2.b.a()).getClass();
        // A non-Boolean stored value surfaces as ClassCastException here rather than at the
        // caller.
        Boolean value = (Boolean) P2_2.a.b();
        // getClass serves only to throw NullPointerException when the read gave null, so with the
        // same check in every branch get never returns null.
        value.getClass();
        return value;
      }
      case 1: {
        List flags = FlagRegistry.flags;
        ((c4_2) (Z3_2) a4_2.b.a()).getClass();
        Boolean value = (Boolean) c4_2.a.b();
        value.getClass();
        return value;
      }
      case 2: {
        List flags = FlagRegistry.flags;
        ((U2_2) (R2_2) S2_2.b.a()).getClass();
        Boolean value = (Boolean) U2_2.a.b();
        value.getClass();
        return value;
      }
      case 3: {
        List flags = FlagRegistry.flags;
        ((D2_2) (E2_2) B2_2.b.a()).getClass();
        Boolean value = (Boolean) D2_2.a.b();
        value.getClass();
        return value;
      }
      case 4: {
        List flags = FlagRegistry.flags;
        ((C2_2) (z2) A2_2.b.a()).getClass();
        Boolean value = (Boolean) C2_2.a.b();
        value.getClass();
        return value;
      }
      case 5: {
        List flags = FlagRegistry.flags;
        ((K3_2) (H3_2) I3_2.b.a()).getClass();
        Boolean value = (Boolean) K3_2.a.b();
        value.getClass();
        return value;
      }
      // Kinds 6 and 8 use the same accessor chain and holder t3_2 but read different fields, b
      // here and a in kind 8; swapping the field swaps which flag is returned.
      case 6: {
        List flags = FlagRegistry.flags;
        ((t3_2) (u3) r3.b.a()).getClass();
        Boolean value = (Boolean) t3_2.b.b();
        value.getClass();
        return value;
      }
      case 7: {
        List flags = FlagRegistry.flags;
        ((J2_2) (K2_2) H2_2.b.a()).getClass();
        Boolean value = (Boolean) J2_2.a.b();
        value.getClass();
        return value;
      }
      case 8: {
        List flags = FlagRegistry.flags;
        ((t3_2) (u3) r3.b.a()).getClass();
        Boolean value = (Boolean) t3_2.a.b();
        value.getClass();
        return value;
      }
      // One of two kinds, with 18, that return an int rather than a Boolean; both read from holder
      // l2.
      case 9: {
        List flags = FlagRegistry.flags;
        ((l2) (m2) j2_2.b.a()).getClass();
        // The Long is narrowed with a plain int cast that keeps only the low 32 bits: 5000 stays
        // 5000, but 4294967301 (2^32 + 5) becomes 5; a null Long throws NullPointerException at
        // longValue.
        return (int) ((Long) l2.t.b()).longValue();
      }
      // Kinds 10 through 15 share holder x2_2 and read fields c, a, b, f, e and d in that order,
      // so field letters do not follow kind order.
      case 10: {
        List flags = FlagRegistry.flags;
        ((x2_2) (y2_2) v2_2.b.a()).getClass();
        Boolean value = (Boolean) x2_2.c.b();
        value.getClass();
        return value;
      }
      case 11: {
        List flags = FlagRegistry.flags;
        ((x2_2) (y2_2) v2_2.b.a()).getClass();
        Boolean value = (Boolean) x2_2.a.b();
        value.getClass();
        return value;
      }
      case 12: {
        List flags = FlagRegistry.flags;
        ((x2_2) (y2_2) v2_2.b.a()).getClass();
        Boolean value = (Boolean) x2_2.b.b();
        value.getClass();
        return value;
      }
      case 13: {
        List flags = FlagRegistry.flags;
        ((x2_2) (y2_2) v2_2.b.a()).getClass();
        Boolean value = (Boolean) x2_2.f.b();
        value.getClass();
        return value;
      }
      case 14: {
        List flags = FlagRegistry.flags;
        ((x2_2) (y2_2) v2_2.b.a()).getClass();
        Boolean value = (Boolean) x2_2.e.b();
        value.getClass();
        return value;
      }
      case 15: {
        List flags = FlagRegistry.flags;
        ((x2_2) (y2_2) v2_2.b.a()).getClass();
        Boolean value = (Boolean) x2_2.d.b();
        value.getClass();
        return value;
      }
      // Kinds 16 and 19 both read holder q2, field a here and field b in kind 19.
      case 16: {
        List flags = FlagRegistry.flags;
        ((q2) (n2_2) o2_2.b.a()).getClass();
        Boolean value = (Boolean) q2.a.b();
        value.getClass();
        return value;
      }
      case 17: {
        List flags = FlagRegistry.flags;
        ((R3_2) (S3_2) P3_2.b.a()).getClass();
        Boolean value = (Boolean) R3_2.a.b();
        value.getClass();
        return value;
      }
      case 18: {
        List flags = FlagRegistry.flags;
        ((l2) (m2) j2_2.b.a()).getClass();
        // Same narrowing as kind 9, but from field x of l2 instead of field t.
        return (int) ((Long) l2.x.b()).longValue();
      }
      case 19: {
        List flags = FlagRegistry.flags;
        ((q2) (n2_2) o2_2.b.a()).getClass();
        Boolean value = (Boolean) q2.b.b();
        value.getClass();
        return value;
      }
      // Kinds 20, 22 and 23 read holder h3_2 fields a, b and c; kind 21 between them uses a
      // different holder.
      case 20: {
        List flags = FlagRegistry.flags;
        ((h3_2) (i3_2) f3_2.b.a()).getClass();
        Boolean value = (Boolean) h3_2.a.b();
        value.getClass();
        return value;
      }
      case 21: {
        List flags = FlagRegistry.flags;
        ((f2_2) (g2_2) d2_2.b.a()).getClass();
        Boolean value = (Boolean) f2_2.a.b();
        value.getClass();
        return value;
      }
      case 22: {
        List flags = FlagRegistry.flags;
        ((h3_2) (i3_2) f3_2.b.a()).getClass();
        Boolean value = (Boolean) h3_2.b.b();
        value.getClass();
        return value;
      }
      case 23: {
        List flags = FlagRegistry.flags;
        ((h3_2) (i3_2) f3_2.b.a()).getClass();
        Boolean value = (Boolean) h3_2.c.b();
        value.getClass();
        return value;
      }
      // Kinds 24 and 27 share holder k2: field a gives a Boolean here, while field b gives a Long
      // in kind 27.
      case 24: {
        List flags = FlagRegistry.flags;
        ((k2) (h2_2) i2_2.b.a()).getClass();
        Boolean value = (Boolean) k2.a.b();
        value.getClass();
        return value;
      }
      case 25: {
        List flags = FlagRegistry.flags;
        ((Q3) (N3_2) O3_2.b.a()).getClass();
        Boolean value = (Boolean) Q3.a.b();
        value.getClass();
        return value;
      }
      case 26: {
        List flags = FlagRegistry.flags;
        ((O2_2) (L2) M2_2.b.a()).getClass();
        Boolean value = (Boolean) O2_2.a.b();
        value.getClass();
        return value;
      }
      // The only kind that returns a Long unchanged; the getClass check makes a null read fail
      // here instead of reaching the caller.
      case 27: {
        List flags = FlagRegistry.flags;
        ((k2) (h2_2) i2_2.b.a()).getClass();
        Long value = (Long) k2.b.b();
        value.getClass();
        return value;
      }
      // Reads field a of r2_2; MainThreadFlagSupplier reads fields b and c of the same holder.
      case 28: {
        List flags = FlagRegistry.flags;
        ((r2_2) (s2_2) p2_2.b.a()).getClass();
        Boolean value = (Boolean) r2_2.a.b();
        value.getClass();
        return value;
      }
      // Serves kind 29 and also any unlisted kind, such as -1 or 30, so an out-of-range kind
      // returns this flag rather than throwing.
      default: {
        List flags = FlagRegistry.flags;
        ((L3_2) (M3_2) J3_2.b.a()).getClass();
        Boolean value = (Boolean) L3_2.a.b();
        value.getClass();
        return value;
      }
    }
  }
}
