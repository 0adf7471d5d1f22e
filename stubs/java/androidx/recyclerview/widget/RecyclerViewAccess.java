// Stand-in bridge to RecyclerView's package-private exceptionLabel (called through the minified
// RecyclerView.C() in the app): same package, so it can hand the call on.
package androidx.recyclerview.widget;

public final class RecyclerViewAccess {
    private RecyclerViewAccess() {}

    /** RecyclerView's description of itself in its exception messages (adapter, layout, context). */
    public static String exceptionLabel(RecyclerView recyclerView) {
        return recyclerView.exceptionLabel();
    }
}
