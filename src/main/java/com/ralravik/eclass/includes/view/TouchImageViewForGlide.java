/*
 * Matrix-drawn image view with the same fit, clamp and gesture set-up as TouchImageView. It is
 * built on AppCompatImageView, so it shows whatever drawable is set on it. The constructor hands
 * this view to a ScaleListener and a TouchDispatcher, each with its own code, and onMeasure fits
 * the drawable once the view has a size. The public fields carry zoom, size and touch state for
 * those helpers.
 */
package com.ralravik.eclass.includes.view;

import app.holder.TouchDispatcher;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;


import scale.ScaleListener;

public class TouchImageViewForGlide extends AppCompatImageView {

    public final Matrix matrix;
    public final float minZoom = 1f;
    public float maxZoom = 3f;
    public float currentZoom = 1f;
    public final ScaleGestureDetector scaleDetector;
    /**
     * Image size at zoom 1 after fitting in onMeasure; fixTranslation multiplies it by currentZoom
     * to get the size the offset is clamped against.
     */
    public float contentWidth, contentHeight;
    public int viewWidth, viewHeight, lastHeight;
    public final float[] matrixValues = new float[9];
    public int touchMode = 0;
    public final PointF lastTouch = new PointF();
    public final PointF startTouch = new PointF();

    public TouchImageViewForGlide(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setClickable(true);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener(this, 1));
        matrix = new Matrix();
        setImageMatrix(matrix);
        setScaleType(ImageView.ScaleType.MATRIX);
        setOnTouchListener(new TouchDispatcher(this, 3));
    }


    /**
     * Returns the shift back into the allowed range on one axis, with min as the view size and max
     * as the content size. Content of 300 in an 800 view may sit in [0, 500], so a translation of
     * 520 returns -20. Content of 1200 in the same view needs [-400, 0], so -450 returns 50.
     */
    public static float getFixTranslation(float translation, float min, float max) {
        float minTranslation, maxTranslation;
        if (max <= min) {
            minTranslation = 0;
            maxTranslation = min - max;
        } else {
            minTranslation = min - max;
            maxTranslation = 0;
        }

        if (translation < minTranslation) {
            return -translation + minTranslation;
        }
        if (translation > maxTranslation) {
            return -translation + maxTranslation;
        }
        return 0;
    }

    public void fixTranslation() {
        matrix.getValues(matrixValues);
        float translateX = matrixValues[Matrix.MTRANS_X];
        float translateY = matrixValues[Matrix.MTRANS_Y];
        float fixTransX = getFixTranslation(translateX, (float) viewWidth, contentWidth * currentZoom);
        float fixTransY = getFixTranslation(translateY, (float) viewHeight, contentHeight * currentZoom);
        // postTranslate adds the correction to the existing matrix, so a 0 on one axis leaves that
        // axis alone.
        if (fixTransX != 0.0f || fixTransY != 0.0f) {
            matrix.postTranslate(fixTransX, fixTransY);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        if (lastHeight != viewWidth || lastHeight != viewHeight) {
            if (viewWidth != 0 && viewHeight != 0) {
                lastHeight = viewHeight;
                if (currentZoom != 1f) {
                    fixTranslation();
                } else {
                    Drawable drawable = getDrawable();
                    // With no drawable, or one without an intrinsic size, there is nothing to fit
                    // yet; lastHeight has already been updated.
                    if (drawable == null || drawable.getIntrinsicWidth() == 0 || drawable.getIntrinsicHeight() == 0) {
                        return;
                    }
                    int drawableWidth = drawable.getIntrinsicWidth();
                    int drawableHeight = drawable.getIntrinsicHeight();
                    float matrixScale = Math.min((float) viewWidth / (float) drawableWidth, (float) viewHeight / (float) drawableHeight);
                    matrix.setScale(matrixScale, matrixScale);

                    // Half the unused space on each axis centres the image. A 720x1280 view and a
                    // 1440x960 drawable give scale min(0.5, 1.333) = 0.5. The offsets are 0
                    // horizontally and (1280 - 480) / 2 = 400 vertically, and the content is
                    // 720x480.
                    float shrinkedheight = (viewHeight - (drawableHeight * matrixScale)) / 2;
                    float shrinkedwidth = (viewWidth - (drawableWidth * matrixScale)) / 2;
                    matrix.postTranslate(shrinkedwidth, shrinkedheight);
                    contentWidth = viewWidth - 2 * shrinkedwidth;
                    contentHeight = viewHeight - 2 * shrinkedheight;
                    setImageMatrix(matrix);
                    fixTranslation();
                }
            }
        }
    }

    public void setMaxZoom(float z) {
        maxZoom = z;
    }

}
