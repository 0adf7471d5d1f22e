// Stand-in for fetch2's DownloadBlockInfo (fetch2 is not served): a slice's progress as reported
// to the delegate.
package transfer;

public class SliceInfo {
    public int id;
    public int position;
    public long downloaded;
    public long startBytes;
    public long endBytes;
}
