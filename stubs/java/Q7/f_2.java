// Stand-in for an R8-minified registry entry (Q7.f_2; library internal, not served): the entry a
// Q7.g_2 registry keeps for one key.
package Q7;

public class f_2 {
    public final b_2 key;

    public f_2(b_2 key) {
        this.key = key;
    }
}
