// Stand-in for RecyclerView's package-private ViewInfoStore.InfoRecord (R8-minified as J1.H0_2):
// the flags and pre/post layout infos kept for one view holder, recycled through a small pool.
package J1;

import androidx.core.util.Pools;
import androidx.recyclerview.widget.RecyclerView;

public class InfoRecord {
    /** Pool of spare records; release(record) hands one back. */
    public static final Pool sPool = new Pool();

    /** Flags: 1 disappeared, 2 appear, 4 pre-layout info, 8 post-layout info. */
    public int flags;
    /** Pre-layout info. */
    public RecyclerView.ItemAnimator.ItemHolderInfo preInfo;
    /** Post-layout info. */
    public RecyclerView.ItemAnimator.ItemHolderInfo postInfo;

    /** Takes a record from the pool, or makes one. */
    public static InfoRecord obtain() {
        InfoRecord record = sPool.pool.acquire();
        return record == null ? new InfoRecord() : record;
    }

    public static final class Pool {
        final Pools.SimplePool<InfoRecord> pool = new Pools.SimplePool<>(20);

        /** Releases a record back into the pool. */
        public void release(InfoRecord record) {
            pool.release(record);
        }
    }
}
