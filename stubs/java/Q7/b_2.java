// Stand-in for an R8-minified registry key (Q7.b_2; library internal, not served): a name that
// entries of a Q7.g_2 registry are kept under.
package Q7;

public class b_2 {
    public final String name;

    public b_2(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof b_2 && name.equals(((b_2) other).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
