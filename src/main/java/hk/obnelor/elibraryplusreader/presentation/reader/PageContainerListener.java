package hk.obnelor.elibraryplusreader.presentation.reader;

import android.view.View;
import android.widget.FrameLayout;

import app.book2.Book;
import com.google.android.material.slider.Slider;
import org.readium.r2.shared.publication.Locator;

/**
 * Keeps the page preview container and its reader fragment; the preview that SliderPreviewListener
 * shows while the thumb is dragged is hidden when the drag ends, and the page goes where it showed.
 */
public final class PageContainerListener implements Slider.OnSliderTouchListener {
    public final FrameLayout newContainer;
    public final ReaderFragment readerFragment;

    public PageContainerListener(FrameLayout newContainer, ReaderFragment readerFragment) {
        this.newContainer = newContainer;
        this.readerFragment = readerFragment;
    }

    @Override
    public void onStartTrackingTouch(Slider slider) {
    }

    @Override
    public void onStopTrackingTouch(Slider slider) {
        newContainer.setVisibility(View.GONE);
        // Letting go goes to the place the preview showed: the slider's share of the book, run
        // backwards in a right-to-left book.
        Book book = readerFragment.getViewModel().getUiState().getValue().getBook();
        float share = slider.getValue() / slider.getValueTo();
        Locator locator = readerFragment.getLocatorAtProgress(book != null && book.getDisplaySettings().isRightToLeft() ? 1f - share : share);
        if (locator != null && readerFragment.navigatorFragment != null) readerFragment.navigatorFragment.go(locator, false);
    }
}
