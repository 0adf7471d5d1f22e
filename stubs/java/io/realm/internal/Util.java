// Stand-in for Realm's io.realm.internal.Util (io.realm:realm-android-library), whose native
// librealm-jni cannot load on a desktop JVM.
package io.realm.internal;

public class Util {

    /** The model class a proxy class stands for, or the class itself (the stand-in makes no proxies). */
    public static Class<?> getOriginalModelClass(Class<?> clazz) {
        if (RealmObjectProxy.class.isAssignableFrom(clazz)) {
            return clazz.getSuperclass();
        }
        return clazz;
    }
}
