// Stand-in for an R8-minified provider interface (a5.a_2; Firebase components' Provider, not
// served): n() gives the provided value.
package a5;

public interface a_2 {
    Object n();
}
