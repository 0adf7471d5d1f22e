// Stand-in for Firebase components' Qualified (R8-minified as V4.b_2 in the app; not served): the
// type a set of instances is registered under.
package V4;

public class Qualified {
    public final Class<?> type;

    public Qualified(Class<?> type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Qualified && type.equals(((Qualified) other).type);
    }

    @Override
    public int hashCode() {
        return type.hashCode();
    }
}
