/*
 * Moves the reader's navigator to a fixed Locator when run; as a Runnable the move can be posted
 * to a thread or queue. Action 0 just goes there, while any other action first logs a user action
 * about the image-book page slider and then goes there.
 */
package hk.obnelor.elibraryplusreader.presentation.reader;

import org.readium.r2.navigator.epub.EpubNavigatorFragment;
import org.readium.r2.shared.publication.Locator;

public final class PageGoRunnable implements Runnable {
    public final int action;
    public final ReaderFragment readerFragment;
    public final Locator locator;

    public PageGoRunnable(ReaderFragment readerFragment, Locator locator, int action) {
        this.action = action;
        this.readerFragment = readerFragment;
        this.locator = locator;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                {
                    // A null navigatorFragment makes the run a no-op, with no error raised.
                    EpubNavigatorFragment navigatorFragment = this.readerFragment.navigatorFragment;
                    if (navigatorFragment != null) {
                        navigatorFragment.go(this.locator, true);
                    }
                    return;
                }
            default:
                {
                    ReaderFragment readerFragment = this.readerFragment;
                    // The log is written even when navigatorFragment is null and no move follows.
                    readerFragment.logUserAction("User started moving page slider for image book", true);
                    EpubNavigatorFragment navigatorFragment = readerFragment.navigatorFragment;
                    if (navigatorFragment != null) {
                        navigatorFragment.go(this.locator, true);
                    }
                    return;
                }
        }
    }
}
