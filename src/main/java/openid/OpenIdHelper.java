/*
 * Keeps one shared instance that asks the package manager whether a content provider with
 * AUTHORITY is installed, and caches that yes/no answer until it is reset or forced. parseCursor
 * turns a provider reply cursor into an OpenIdResult.
 */
package openid;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;

/** Asks Meizu's Flyme OpenID content provider for the device's OAID. */
public final class OpenIdHelper {
    private static final String AUTHORITY = "com.meizu.flyme.openidsdk";
    private static OpenIdHelper instance;

    public final Object cache = new OpenIdEntry("oaid");
    /**
     * Null means not yet checked. The boxed Boolean lets isSupported tell this apart from a cached
     * false.
     */
    private Boolean supported;

    public static synchronized OpenIdHelper getInstance() {
        if (instance == null) {
            instance = new OpenIdHelper();
        }
        return instance;
    }

    /** Whether the provider is installed; looked up once, or again when force is set. */
    public synchronized boolean isSupported(Context context, boolean force) {
        if (supported == null || force) {
            boolean found = false;
            try {
                PackageManager pm = context.getPackageManager();
                // resolveContentProvider returns null when no provider has the authority. A null
                // package manager or any thrown exception also counts as unsupported.
                ProviderInfo info = pm == null ? null : pm.resolveContentProvider(AUTHORITY, 0);
                found = info != null;
            } catch (Exception e) {
                found = false;
            }
            supported = found;
        }
        return supported;
    }

    /**
     * Clears the cached answer so the next isSupported looks it up again. The context is not used.
     */
    public synchronized void resetSupport(Context context) {
        supported = null;
    }

    /** Reads the first row's "code", "value" and "expired" columns. */
    public static OpenIdResult parseCursor(Cursor cursor) {
        OpenIdResult result = new OpenIdResult();
        // Only the first row is read. With a null or empty cursor, or a missing column, the field
        // keeps its default of 0 or null.
        if (cursor != null && cursor.moveToFirst()) {
            int codeIndex = cursor.getColumnIndex("code");
            if (codeIndex >= 0) result.code = cursor.getInt(codeIndex);
            int valueIndex = cursor.getColumnIndex("value");
            if (valueIndex >= 0) result.value = cursor.getString(valueIndex);
            int expiredIndex = cursor.getColumnIndex("expired");
            if (expiredIndex >= 0) result.expiresAt = cursor.getLong(expiredIndex);
        }
        return result;
    }
}
