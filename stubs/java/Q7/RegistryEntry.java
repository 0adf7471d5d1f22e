// Stand-in for an R8-minified registry entry (Q7.f_2 in the app; library internal, not served): the
// entry a Q7.Registry keeps for one key.
package Q7;

public class RegistryEntry {
    public final RegistryKey key;

    public RegistryEntry(RegistryKey key) {
        this.key = key;
    }
}
