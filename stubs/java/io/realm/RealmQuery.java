// Stand-in for Realm's query (io.realm:realm-android-library), whose native library cannot load
// on a desktop JVM. The conditions are kept and checked against the class's stored objects when
// the query is run (findAll, findFirst, count).
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E> {
    private interface Condition {
        boolean matches(Object object);
    }

    final Realm realm;
    final Class<E> clazz;
    private final List<Condition> conditions = new ArrayList<>();
    private Comparator<Object> order;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    private static boolean same(Object stored, Object value) {
        if (stored instanceof Number && value instanceof Number) {
            if (stored instanceof Double || stored instanceof Float || value instanceof Double || value instanceof Float) {
                return ((Number) stored).doubleValue() == ((Number) value).doubleValue();
            }
            return ((Number) stored).longValue() == ((Number) value).longValue();
        }
        if (stored instanceof Enum && value instanceof String) {
            return ((Enum<?>) stored).name().equals(value);
        }
        return Objects.equals(stored, value);
    }

    private RealmQuery<E> add(final String fieldName, final Object value, final boolean equal) {
        RealmRows.field(clazz, fieldName);
        conditions.add(object -> same(RealmRows.value(object, fieldName), value) == equal);
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(fieldName, value, true);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return add(fieldName, value, true);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return add(fieldName, value, true);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return add(fieldName, value, true);
    }

    public RealmQuery<E> equalTo(String fieldName, Double value) {
        return add(fieldName, value, true);
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return add(fieldName, value, false);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Integer value) {
        return add(fieldName, value, false);
    }

    public RealmQuery<E> in(final String fieldName, String[] values) {
        RealmRows.field(clazz, fieldName);
        final List<String> list = Arrays.asList(values);
        conditions.add(object -> list.contains((String) RealmRows.value(object, fieldName)));
        return this;
    }

    public RealmQuery<E> sort(final String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmQuery<E> sort(final String fieldName, final Sort sortOrder) {
        RealmRows.field(clazz, fieldName);
        Comparator<Object> comparator = (a, b) -> {
            Comparable x = (Comparable) RealmRows.value(a, fieldName);
            Comparable y = (Comparable) RealmRows.value(b, fieldName);
            if (x == null || y == null) {
                return x == null ? (y == null ? 0 : -1) : 1;
            }
            return x.compareTo(y);
        };
        order = sortOrder == Sort.DESCENDING ? comparator.reversed() : comparator;
        return this;
    }

    /** Whether the query can still be run: its Realm is open. */
    public boolean isValid() {
        return !realm.isClosed();
    }

    /**
     * Unlike Realm, which throws IllegalStateException when a query is used on a thread other than
     * its Realm's, nothing here checks the thread; each run rereads every stored object of the
     * class and tests the conditions one by one.
     */
    List<E> run() {
        List<E> result = new ArrayList<>();
        for (E object : realm.readAll(clazz)) {
            boolean ok = true;
            for (Condition condition : conditions) {
                if (!condition.matches(object)) {
                    ok = false;
                    break;
                }
            }
            if (ok) {
                result.add(object);
            }
        }
        if (order != null) {
            Collections.sort(result, order);
        }
        return result;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this, run());
    }

    /** Runs the query; the stand-in reads at once, so the results are loaded when returned. */
    public RealmResults<E> findAllAsync() {
        return findAll();
    }

    public E findFirst() {
        List<E> result = run();
        return result.isEmpty() ? null : result.get(0);
    }

    public long count() {
        return run().size();
    }
}
