// Stand-in for gson's record helper (ReflectionHelper internals): tells whether a class is a Java
// record.
package app.support;

import com.google.gson.internal.reflect.ReflectionHelper;

public final class RecordHelper {
    public boolean isRecord(Class<?> type) {
        return ReflectionHelper.isRecord(type);
    }
}
