/*
 * Looks up an ID provider class by name once, at class load, creates an instance of it and
 * publishes that instance, its class and its getOAID method as static fields.
 */
package app.device.oaid;

import android.content.Context;

import java.lang.reflect.Method;

public abstract class OaidHelper {
    public static final Method getOaidMethod;
    public static final Object providerInstance;
    public static final Class providerClass;

    static {
        Object obj = null;
        Class<?> cls = null;
        Method oaidMethod = null;
        try {
            // Each field keeps whatever was reached before the first exception, so some may be
            // null while others are set.
            cls = Class.forName("com.android.id.impl.IdProviderImpl");
            obj = cls.newInstance();
            cls.getMethod("getUDID", Context.class);
            oaidMethod = cls.getMethod("getOAID", Context.class);
            cls.getMethod("getVAID", Context.class);
            cls.getMethod("getAAID", Context.class);
        } catch (Exception e) {
            // The ID provider is not available on this device.
        }
        providerClass = cls;
        providerInstance = obj;
        getOaidMethod = oaidMethod;
    }
}
