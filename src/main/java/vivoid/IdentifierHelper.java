/*
 * Keeps one shared state in static fields. On its first call, getInstance stores the application
 * context and reads whether the device reports the identifier as supported; queryId then uses that
 * context to read the OAID from the provider into oaid. Until getInstance has run, queryId returns
 * at once because context is still null. IdentifierObserver calls queryId again whenever the
 * provider reports a change.
 */
package vivoid;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.lang.reflect.Method;

/** Reads the OAID from vivo's IdProvider content provider, when the system says it is there. */
public final class IdentifierHelper {
    public static Context context;
    public static IdentifierHelper instance;
    public static boolean supported;
    public static String oaid;
    public static IdentifierObserver oaidObserver;

    public static synchronized IdentifierHelper getInstance(Context ctx) {
        // Later calls return the same instance and ignore the ctx they pass.
        if (instance == null) {
            context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
            // supported is true only for the value "1"; an unset property or any reflection
            // failure gives "0".
            supported = "1".equals(systemProperty("persist.sys.identifierid.supported", "0"));
            instance = new IdentifierHelper();
        }
        return instance;
    }

    /** Type 0 is the OAID; the value read is kept in oaid. */
    public static void queryId(int type) {
        if (type != 0 || context == null) {
            return;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID"), null, null, null, null);
            // Only the first row is read; when there is no row or no value column, oaid keeps its
            // previous value.
            if (cursor != null && cursor.moveToNext()) {
                int index = cursor.getColumnIndex("value");
                if (index >= 0) {
                    oaid = cursor.getString(index);
                }
            }
        } catch (Exception e) {
            // no provider on this device
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static String systemProperty(String key, String def) {
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method get = cls.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, def);
        } catch (Exception e) {
            return def;
        }
    }
}
