// Stand-in for RecyclerView's package-private ViewInfoStore.InfoRecord (R8-minified as J1.H0_2):
// the flags and pre/post layout infos kept for one view holder, recycled through a small pool.
package J1;

import androidx.core.util.Pools;
import androidx.recyclerview.widget.RecyclerView;

public class H0_2 {
    /** Pool of spare records; c(record) hands one back. */
    public static final Pool d = new Pool();

    /** Flags: 1 disappeared, 2 appear, 4 pre-layout info, 8 post-layout info. */
    public int a;
    /** Pre-layout info. */
    public RecyclerView.ItemAnimator.ItemHolderInfo b;
    /** Post-layout info. */
    public RecyclerView.ItemAnimator.ItemHolderInfo c;

    /** Takes a record from the pool, or makes one. */
    public static H0_2 a() {
        H0_2 record = d.pool.acquire();
        return record == null ? new H0_2() : record;
    }

    public static final class Pool {
        final Pools.SimplePool<H0_2> pool = new Pools.SimplePool<>(20);

        /** Releases a record back into the pool. */
        public void c(H0_2 record) {
            pool.release(record);
        }
    }
}
