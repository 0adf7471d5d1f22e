// Stand-in for an R8-minified registry (Q7.g_2; library internal, not served): entries by key (c)
// and in the order they were added (d).
package Q7;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class g_2 {
    public final Map<b_2, f_2> c = new HashMap<>();
    public final List<f_2> d = new ArrayList<>();
}
