// Stand-in for an R8-minified lazy set provider (Y4.g_2; Firebase components internals, not
// served): c is the runtime (Z4.h_2) it reads from.
package Y4;

public class g_2 {
    public Object c;

    public g_2(Object runtime) {
        this.c = runtime;
    }
}
