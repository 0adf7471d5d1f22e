// Stand-in for fetch2's FileSlice (fetch2 is not served): one byte range of a download and how
// much of it is saved.
package transfer;

public class FileSlice {
    public final int id;
    public final int position;
    public final long startBytes;
    public final long endBytes;
    public long downloaded;

    public FileSlice(int id, int position, long startBytes, long endBytes) {
        this.id = id;
        this.position = position;
        this.startBytes = startBytes;
        this.endBytes = endBytes;
    }
}
