/*
 * Supplies six configuration values by kind using the same accessor-then-field pattern as
 * FlagSupplier, returning a Boolean for kinds 0, 2, 4 and 5 and an int narrowed from a Long for
 * kinds 1 and 3. It also offers a static check of whether the caller runs on the Android main
 * thread.
 */
package app.core2;

import android.os.Looper;

import com.google.android.gms.internal.measurement.Y1_2;
import com.google.android.gms.internal.measurement.Z1_2;
import com.google.android.gms.internal.measurement.a2_2;
import com.google.android.gms.internal.measurement.j2_2;
import com.google.android.gms.internal.measurement.l2;
import com.google.android.gms.internal.measurement.m2;
import com.google.android.gms.internal.measurement.p2_2;
import com.google.android.gms.internal.measurement.r2_2;
import com.google.android.gms.internal.measurement.s2_2;

import java.util.List;

public final class MainThreadFlagSupplier implements ValueSupplier {
  public static final MainThreadFlagSupplier FLAG_0 =
      new MainThreadFlagSupplier(0);
  public static final MainThreadFlagSupplier FLAG_1 =
      new MainThreadFlagSupplier(1);
  public static final MainThreadFlagSupplier FLAG_2 =
      new MainThreadFlagSupplier(2);
  public static final MainThreadFlagSupplier FLAG_3 =
      new MainThreadFlagSupplier(3);
  public static final MainThreadFlagSupplier FLAG_4 =
      new MainThreadFlagSupplier(4);
  public static final MainThreadFlagSupplier FLAG_5 =
      new MainThreadFlagSupplier(5);

  public final int kind;

  public MainThreadFlagSupplier(int kind) {
    this.kind = kind;
  }

  /**
   * Compares the calling thread's Looper with the main one; a thread without a Looper gets null
   * from myLooper and so reports false.
   */
  public static boolean isMainThread() {
    return Looper.myLooper() == Looper.getMainLooper();
  }

  @Override
  public Object get() {
    switch (kind) {
      case 0: {
        List flags = FlagRegistry.flags;
        ((r2_2) (s2_2) p2_2.b.a()).getClass();
        Boolean value = (Boolean) r2_2.b.b();
        value.getClass();
        return value;
      }
      case 1: {
        List flags = FlagRegistry.flags;
        ((l2) (m2) j2_2.b.a()).getClass();
        // The int cast keeps only the low 32 bits, so a stored 4294967303 (2^32 + 7) yields 7.
        return (int) ((Long) l2.y.b()).longValue();
      }
      case 2: {
        List flags = FlagRegistry.flags;
        ((Z1_2) (a2_2) Y1_2.b.a()).getClass();
        Boolean value = (Boolean) Z1_2.a.b();
        value.getClass();
        return value;
      }
      // Reads field c of the same holder whose field b serves kind 0, narrowed to int as in kind
      // 1.
      case 3: {
        List flags = FlagRegistry.flags;
        ((r2_2) (s2_2) p2_2.b.a()).getClass();
        return (int) ((Long) r2_2.c.b()).longValue();
      }
      case 4: {
        List flags = FlagRegistry.flags;
        ((Z1_2) (a2_2) Y1_2.b.a()).getClass();
        Boolean value = (Boolean) Z1_2.b.b();
        value.getClass();
        return value;
      }
      // Covers kind 5 and any other unlisted kind, all reading from Z1_2 like kinds 2 and 4.
      default: {
        List flags = FlagRegistry.flags;
        ((Z1_2) (a2_2) Y1_2.b.a()).getClass();
        Boolean value = (Boolean) Z1_2.c.b();
        value.getClass();
        return value;
      }
    }
  }
}
