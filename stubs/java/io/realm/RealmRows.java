// Part of the Realm stand-in (io.realm:realm-android-library cannot load its native library on a
// desktop JVM): turns a model object into the JSON text of its row and back. Every field of the
// model class and its superclasses below RealmObject is kept (static and transient ones aside);
// a field named "id" is the primary key.
package io.realm;

import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

final class RealmRows {
    private RealmRows() {
    }

    /**
     * The table is named after the full class name, with dots and dollar signs as underscores,
     * whereas Realm names a class's table after its simple name.
     */
    static String tableName(Class<?> clazz) {
        return "class_" + clazz.getName().replace('.', '_').replace('$', '_');
    }

    static String ensureTable(SQLiteDatabase db, Class<?> clazz) {
        String table = tableName(clazz);
        db.execSQL("CREATE TABLE IF NOT EXISTS \"" + table + "\" (pk TEXT PRIMARY KEY, json TEXT NOT NULL)");
        return table;
    }

    static List<Field> fields(Class<?> clazz) {
        List<Field> result = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Only static, transient and synthetic fields are skipped: Realm's @Ignore
                // annotation is not read here, so a field marked with it is still stored.
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                result.add(field);
            }
        }
        return result;
    }

    static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '" + clazz.getSimpleName() + "'.");
    }

    /** The primary key of [object] as text: its "id" field, or null when it has none. */
    static String primaryKey(Object object) {
        // The key is found by the field name "id", not by Realm's @PrimaryKey annotation, so a
        // model whose key field has another name gets a null key here.
        for (Field field : fields(object.getClass())) {
            if (field.getName().equals("id")) {
                try {
                    Object value = field.get(object);
                    return value == null ? null : String.valueOf(value);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return null;
    }

    static Object value(Object object, String fieldName) {
        try {
            return field(object.getClass(), fieldName).get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static String toJson(Object object) {
        return toJsonObject(object).toString();
    }

    private static JSONObject toJsonObject(Object object) {
        JSONObject json = new JSONObject();
        try {
            for (Field field : fields(object.getClass())) {
                json.put(field.getName(), encode(field.get(object)));
            }
        } catch (IllegalAccessException | JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    private static Object encode(Object value) {
        if (value == null) {
            return JSONObject.NULL;
        }
        if (value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Character) {
            return String.valueOf(value);
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof byte[]) {
            return Base64.encodeToString((byte[]) value, Base64.NO_WRAP);
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                array.put(encode(item));
            }
            return array;
        }
        // A nested model object is copied into this row's JSON, whereas Realm stores a link to
        // that object's own row, so changes made to the nested object later do not reach this row.
        return toJsonObject(value);
    }

    static <E> E fromJson(Class<E> clazz, String text) {
        try {
            return fromJsonObject(clazz, new JSONObject(text));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <E> E fromJsonObject(Class<E> clazz, JSONObject json) {
        try {
            Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            E object = constructor.newInstance();
            for (Field field : fields(clazz)) {
                if (!json.has(field.getName())) {
                    continue;
                }
                Object raw = json.get(field.getName());
                Object value = decode(field.getType(), field.getGenericType(), raw);
                if (value == null && field.getType().isPrimitive()) {
                    continue;
                }
                field.set(object, value);
            }
            return object;
        } catch (ReflectiveOperationException | JSONException e) {
            throw new IllegalStateException("Cannot read a " + clazz.getName() + " row", e);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object decode(Class<?> type, Type genericType, Object raw) throws JSONException {
        if (raw == null || raw == JSONObject.NULL) {
            return null;
        }
        if (type == String.class) {
            return String.valueOf(raw);
        }
        if (type == int.class || type == Integer.class) {
            return ((Number) raw).intValue();
        }
        if (type == long.class || type == Long.class) {
            return ((Number) raw).longValue();
        }
        if (type == double.class || type == Double.class) {
            return ((Number) raw).doubleValue();
        }
        if (type == float.class || type == Float.class) {
            return ((Number) raw).floatValue();
        }
        if (type == short.class || type == Short.class) {
            return ((Number) raw).shortValue();
        }
        if (type == byte.class || type == Byte.class) {
            return ((Number) raw).byteValue();
        }
        if (type == boolean.class || type == Boolean.class) {
            return raw instanceof Boolean ? raw : Boolean.valueOf(String.valueOf(raw));
        }
        if (type == char.class || type == Character.class) {
            String s = String.valueOf(raw);
            return s.isEmpty() ? null : s.charAt(0);
        }
        if (type == Date.class) {
            return new Date(((Number) raw).longValue());
        }
        if (type.isEnum()) {
            return Enum.valueOf((Class<Enum>) type, String.valueOf(raw));
        }
        if (type == byte[].class) {
            return Base64.decode(String.valueOf(raw), Base64.NO_WRAP);
        }
        if (Collection.class.isAssignableFrom(type)) {
            JSONArray array = (JSONArray) raw;
            Class<?> itemType = Object.class;
            if (genericType instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) genericType).getActualTypeArguments()[0];
                if (arg instanceof Class) {
                    itemType = (Class<?>) arg;
                }
            }
            Collection list;
            if (type.isInterface()) {
                list = new ArrayList();
            } else {
                try {
                    list = (Collection) type.getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    list = new ArrayList();
                }
            }
            for (int i = 0; i < array.length(); i++) {
                list.add(itemType == Object.class ? array.get(i) : decode(itemType, itemType, array.get(i)));
            }
            return list;
        }
        if (raw instanceof JSONObject) {
            return fromJsonObject(type, (JSONObject) raw);
        }
        return raw;
    }
}
