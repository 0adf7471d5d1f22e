/*
 * Timer tasks run on the Timer's own thread, so run posts ReaderRunnable action 6 to the
 * activity's UI thread.
 */
package hk.obnelor.elibraryplusreader.presentation.reader;

import java.util.TimerTask;

public final class PageTimerTask extends TimerTask {
    public final ReaderFragment readerFragment;

    public PageTimerTask(ReaderFragment readerFragment) {
        super();
        this.readerFragment = readerFragment;
    }

    @Override
    public final void run() {
        ReaderFragment readerFragment = this.readerFragment;
        // requireActivity throws IllegalStateException if the fragment is no longer attached when
        // the timer fires.
        readerFragment.requireActivity().runOnUiThread(new ReaderRunnable(readerFragment, 6));
    }
}
