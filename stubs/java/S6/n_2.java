// Stand-in for media3's SntpClient init task (minified as S6.n_2): n() works out the clock offset
// once.
package S6;

public interface n_2 {
    void n();
}
