// Stand-in for gson's ReflectionHelper statics under the name the app's PayloadDispatcher uses.
package app.reflection;

import app.support.RecordHelper;

import com.google.gson.internal.reflect.ReflectionHelper;

import java.lang.reflect.Constructor;

public final class ReflectionSupport {
    public static final RecordHelper helper = new RecordHelper();

    /** The constructor as "Type(ParamType, ...)". */
    public static String describe(Constructor<?> constructor) {
        return ReflectionHelper.constructorToString(constructor);
    }
}
