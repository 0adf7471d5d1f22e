// Stand-in for a lazy set provider of Firebase components' internals (R8-minified as Y4.g_2 in the
// app; not served): runtime is the ComponentRuntime it reads from.
package Y4;

public class LazySetProvider {
    public Object runtime;

    public LazySetProvider(Object runtime) {
        this.runtime = runtime;
    }
}
