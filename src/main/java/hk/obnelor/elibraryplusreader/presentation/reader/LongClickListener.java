/*
 * Handles long clicks in one of three ways chosen by count. Count 0 returns false, which leaves
 * the long click unconsumed. Count 1 defers to R2EpubPageFragment.E, and any other count defers to
 * R2FXLPageFragment.D.
 */
package hk.obnelor.elibraryplusreader.presentation.reader;

import android.view.View;

import org.readium.r2.navigator.pager.R2EpubPageFragment;
import org.readium.r2.navigator.pager.R2FXLPageFragment;

public final class LongClickListener implements View.OnLongClickListener {
    public final int count;

    public LongClickListener( int count) {
        this.count = count;
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        switch (this.count) {
            case 0:
                return false;
            case 1:
                return R2EpubPageFragment.E(view);
            default:
                return R2FXLPageFragment.D(view);
        }

    }
}
