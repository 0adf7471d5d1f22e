// Stand-in for a merged value sink (minified as F4.b_2): c() takes a typed value.
package F4;

import java.io.Serializable;

public interface b_2 {
    void c(int type, Serializable value);
}
