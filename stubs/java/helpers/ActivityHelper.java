// Stand-in for the LusoPay wallet SDK's error helper (XIB LusoPay, vendor SDK, not served here):
// reports an exception of the wallet check to the log.
package helpers;

import android.util.Log;

public final class ActivityHelper {
    public static void reportException(Exception e) {
        Log.e("LusoPay", "wallet check failed", e);
    }
}
