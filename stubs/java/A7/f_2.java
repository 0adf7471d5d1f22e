// Stand-in for an R8-merged lambda class (minified as A7.f_2) of Firebase Crashlytics and
// androidx.core: holds its owner and the kind of job it was made for.
package A7;

public final class f_2 {
    public final Object a;
    public final int b;

    public f_2(Object owner, int kind) {
        this.a = owner;
        this.b = kind;
    }
}
