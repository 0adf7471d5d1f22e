// Stand-in for a merged timestamp mapper (minified as P0.j_2): f() maps a timestamp.
package P0;

public interface j_2 {
    long f(long timestamp);
}
