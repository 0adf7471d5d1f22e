// Stand-in for media3's SntpClient init task (minified as S6.n_2): load() works out the clock
// offset once.
package S6;

public interface SntpLoadable {
    void load();
}
