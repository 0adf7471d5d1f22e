// Stand-in for RecyclerView's DiffUtil.DiffResult hand-off (minified package J1): dispatches the
// updates to the given callback.
package J1;

public interface ResultListener {
    void onResult(Object updateCallback);
}
