// Stand-in for the commit callback of RecyclerView's AsyncListDiffer (minified package B5).
package B5;

public interface CommitCallback {
    void onCommitted();
}
