// Stand-in for RecyclerView's AsyncListDiffer result hand-off (minified package J1): the list a
// background diff produced, for the generation it was started in.
package J1;

import java.util.List;

public class LoadRequest {
    public final Object state;
    public final int generation;
    public final List<Object> newList;
    public final Object commitCallback;

    public LoadRequest(Object state, int generation, List<Object> newList, Object commitCallback) {
        this.state = state;
        this.generation = generation;
        this.newList = newList;
        this.commitCallback = commitCallback;
    }
}
