// Stand-in for AGConnect's registrar order (R8-minified as C7.d_2 in the app; Huawei AGConnect is not
// served): sorts (class name, priority) entries by priority, lowest first.
package C7;

import java.util.Comparator;
import java.util.Map;

public final class RegistrarPriorityComparator implements Comparator<Map.Entry<String, Integer>> {
    @Override
    public int compare(Map.Entry<String, Integer> a, Map.Entry<String, Integer> b) {
        int pa = a.getValue() == null ? 0 : a.getValue();
        int pb = b.getValue() == null ? 0 : b.getValue();
        return Integer.compare(pa, pb);
    }
}
