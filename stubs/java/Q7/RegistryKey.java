// Stand-in for an R8-minified registry key (Q7.b_2 in the app; library internal, not served): a
// name that entries of a Q7.Registry are kept under.
package Q7;

public class RegistryKey {
    public final String name;

    public RegistryKey(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof RegistryKey && name.equals(((RegistryKey) other).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
