// Stand-in for Firebase components' Provider (R8-minified as a5.a_2 in the app; not served): get()
// gives the provided value.
package a5;

public interface Provider {
    Object get();
}
