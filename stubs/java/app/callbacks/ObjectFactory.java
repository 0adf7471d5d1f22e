// Stand-in for the creators inside gson's ConstructorConstructor (lambdas there): kind 23 makes
// an instance of a class without calling a constructor, 24 an EnumSet of an enum type, 25 calls a
// no-argument constructor.
package app.callbacks;

import com.google.gson.JsonIOException;
import com.google.gson.internal.ObjectConstructor;
import com.google.gson.internal.UnsafeAllocator;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.EnumSet;

public final class ObjectFactory implements ObjectConstructor<Object> {
    public final Object source;
    public final int kind;

    public ObjectFactory(Object source, int kind) {
        this.source = source;
        this.kind = kind;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Object construct() {
        switch (kind) {
            case 23:
                try {
                    return UnsafeAllocator.INSTANCE.newInstance((Class) source);
                } catch (Exception e) {
                    throw new RuntimeException("Unable to create instance of " + source + ". Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.", e);
                }
            case 24: {
                Type type = (Type) source;
                if (type instanceof ParameterizedType) {
                    Type elementType = ((ParameterizedType) type).getActualTypeArguments()[0];
                    if (elementType instanceof Class) {
                        return EnumSet.noneOf((Class) elementType);
                    }
                }
                throw new JsonIOException("Invalid EnumSet type: " + type);
            }
            default:
                try {
                    return ((Constructor) source).newInstance();
                } catch (InstantiationException | IllegalAccessException e) {
                    throw new RuntimeException("Unable to invoke no-args constructor " + source, e);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException("Failed to invoke constructor " + source + " with no args", e.getTargetException());
                }
        }
    }
}
