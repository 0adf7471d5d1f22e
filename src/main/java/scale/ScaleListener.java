/*
 * Each pinch step clamps the view's zoom, turns the clamp into an adjusted step factor, applies
 * that factor to the view's matrix, then calls fixTranslation. Both kinds run the same steps on
 * different view classes, chosen by a cast on kind.
 */
package scale;

import android.graphics.Matrix;
import android.view.ScaleGestureDetector;

import com.ralravik.eclass.includes.view.TouchImageView;
import com.ralravik.eclass.includes.view.TouchImageViewForGlide;

/**
 * Pinch zoom of the zoomable image views. kind 0: a TouchImageView, kind 1: a
 * TouchImageViewForGlide. A pinch puts the view in zoom mode (touchMode 2); the zoom stays within
 * [minZoom, maxZoom], and while the content is smaller than the view it zooms around the view's
 * centre, else around the fingers.
 */
public final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    /**
     * Cast on every callback according to kind: kind 0 is taken as TouchImageView, any other value
     * as TouchImageViewForGlide.
     */
    public final Object view;
    public final int kind;

    public ScaleListener(Object view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        if (kind == 0) {
            ((TouchImageView) view).touchMode = 2;
        } else {
            ((TouchImageViewForGlide) view).touchMode = 2;
        }
        // Returning true makes the detector go on delivering onScale calls for this gesture.
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scaleFactor = detector.getScaleFactor();
        if (kind == 0) {
            TouchImageView v = (TouchImageView) view;
            float origZoom = v.currentZoom;
            v.currentZoom *= scaleFactor;
            if (v.currentZoom > v.maxZoom) {
                v.currentZoom = v.maxZoom;
                // Recomputes the step so the matrix lands exactly on the limit: at zoom 2 with
                // maxZoom 3 and a step of 2, the zoom clamps to 3 and the step becomes 1.5.
                scaleFactor = v.maxZoom / origZoom;
            } else if (v.currentZoom < v.minZoom) {
                v.currentZoom = v.minZoom;
                scaleFactor = v.minZoom / origZoom;
            }
            // Scales around the centre while either scaled side still fits the view, e.g. content
            // 400 px wide at zoom 2 in a view 800 px wide.
            scale(v.matrix, scaleFactor, detector, v.contentWidth * v.currentZoom <= v.viewWidth
                    || v.contentHeight * v.currentZoom <= v.viewHeight, v.viewWidth, v.viewHeight);
            v.fixTranslation();
        } else {
            TouchImageViewForGlide v = (TouchImageViewForGlide) view;
            float origZoom = v.currentZoom;
            v.currentZoom *= scaleFactor;
            if (v.currentZoom > v.maxZoom) {
                v.currentZoom = v.maxZoom;
                scaleFactor = v.maxZoom / origZoom;
            } else if (v.currentZoom < v.minZoom) {
                v.currentZoom = v.minZoom;
                scaleFactor = v.minZoom / origZoom;
            }
            scale(v.matrix, scaleFactor, detector, v.contentWidth * v.currentZoom <= v.viewWidth
                    || v.contentHeight * v.currentZoom <= v.viewHeight, v.viewWidth, v.viewHeight);
            v.fixTranslation();
        }
        return true;
    }

    private static void scale(Matrix matrix, float factor, ScaleGestureDetector detector, boolean aroundCentre,
                              int viewWidth, int viewHeight) {
        if (aroundCentre) {
            // postScale multiplies onto the existing matrix, so successive steps compound.
            matrix.postScale(factor, factor, viewWidth / 2f, viewHeight / 2f);
        } else {
            matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
        }
    }
}
