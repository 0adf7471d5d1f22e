// Stand-in for a merged collection supplier (minified as T0.f_2): A() makes a new empty
// collection.
package T0;

public interface f_2 {
    Object A();
}
