// Stand-in for a merged no-argument callback (minified as G4.a_2).
package G4;

public interface a_2 {
    void z();
}
