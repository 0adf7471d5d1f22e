// Stand-in for an R8-minified component key (V4.b_2; Firebase components' Qualified, not served):
// the type a set of instances is registered under.
package V4;

public class b_2 {
    public final Class<?> type;

    public b_2(Class<?> type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof b_2 && type.equals(((b_2) other).type);
    }

    @Override
    public int hashCode() {
        return type.hashCode();
    }
}
