// Stand-in for RecyclerView's AsyncListDiffer state (minified package J1): the current list, its
// read-only view, the generation of the latest submit and the callback that hears of updates.
package J1;

import B5.CommitCallback;

import java.util.Collections;
import java.util.List;

public class ListState {
    public int generation;
    public List<Object> list;
    public List<Object> readOnlyList = Collections.emptyList();
    public Object updateCallback;

    /** Tells the commit callback, if any, that the new list is in place. */
    public void attach(CommitCallback callback) {
        if (callback != null) {
            callback.onCommitted();
        }
    }
}
