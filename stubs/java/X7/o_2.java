// Stand-in for fetch2's retry backoff setting (minified as X7.o_2): the delay step it was given.
package X7;

public final class o_2 {
    public final int a;

    public o_2(int step) {
        this.a = step;
    }
}
