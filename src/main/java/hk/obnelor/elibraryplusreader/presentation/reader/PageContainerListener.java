package hk.obnelor.elibraryplusreader.presentation.reader;

import android.widget.FrameLayout;

import pager.ContainerListener;

/**
 * Keeps the new container and its reader fragment; it declares no methods beyond the constructor.
 */
public final class PageContainerListener implements ContainerListener {
    public final FrameLayout newContainer;
    public final ReaderFragment readerFragment;

    public PageContainerListener(FrameLayout newContainer, ReaderFragment readerFragment) {
        this.newContainer = newContainer;
        this.readerFragment = readerFragment;
    }

}
