package appcontext;

import java.lang.reflect.Method;

/** Caches ActivityThread.currentApplication, looked up once by reflection. */
public final class AppContextAccessor {
    public static Method currentApplicationMethod;

    private AppContextAccessor() {
    }
}
