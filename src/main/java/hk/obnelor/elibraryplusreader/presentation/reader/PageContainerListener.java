package hk.obnelor.elibraryplusreader.presentation.reader;

import android.view.View;
import android.widget.FrameLayout;

import com.google.android.material.slider.Slider;

/**
 * Keeps the page preview container and its reader fragment; the preview that SliderPreviewListener
 * shows while the thumb is dragged is hidden when the drag ends.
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
    }
}
