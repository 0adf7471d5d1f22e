/*
 * Describes a shape as four corner treatments, four corner sizes and four edges, and builds these
 * from theme attributes. createFromAttributeSet reads a shape appearance style and overlay from
 * MaterialShape attributes and hands them to createFromTheme. createFromTheme reads corner
 * families and sizes from the ShapeAppearance styleable into a ShapeAppearanceBuilder, using
 * readCornerSize for the sizes and falling back from per-corner values to shared ones.
 * isRoundedRectangle checks the model for a uniform rounded rectangle, and toBuilder copies the
 * fields back into a builder.
 */
package app.compat;

import com.google.android.material.shape.AbsoluteCornerSize;
import com.google.android.material.shape.CornerSize;
import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.CutCornerTreatment;
import com.google.android.material.shape.RelativeCornerSize;
import com.google.android.material.shape.RoundedCornerTreatment;
import app.tls.TreatmentFactory;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

public final class ShapeAppearanceModel {
    public CornerTreatment bottomRightCorner, bottomLeftCorner, topLeftCorner, topRightCorner;
    public PlatformCallbacks bottomEdge, rightEdge, leftEdge, topEdge;
    public CornerSize bottomRightCornerSize, bottomLeftCornerSize, topLeftCornerSize, topRightCornerSize;
    /**
     * A relative size scales the bounds' shorter side: on a 100×40 rect, 0.5 gives 20 px.
     */
    public final static RelativeCornerSize HALF_CORNER_SIZE = new RelativeCornerSize(0.5f);

    /**
     * Defaults match the builder's no-argument constructor: rounded corners at size 0 and
     * PlatformCallbacks(0) edges.
     */
    public ShapeAppearanceModel() {
        topLeftCorner = new RoundedCornerTreatment();
        topRightCorner = new RoundedCornerTreatment();
        bottomRightCorner = new RoundedCornerTreatment();
        bottomLeftCorner = new RoundedCornerTreatment();
        topLeftCornerSize = new AbsoluteCornerSize(0.0F);
        topRightCornerSize = new AbsoluteCornerSize(0.0F);
        bottomRightCornerSize = new AbsoluteCornerSize(0.0F);
        bottomLeftCornerSize = new AbsoluteCornerSize(0.0F);
        topEdge = new PlatformCallbacks(0);
        rightEdge = new PlatformCallbacks(0);
        bottomEdge = new PlatformCallbacks(0);
        leftEdge = new PlatformCallbacks(0);
    }

    public static ShapeAppearanceBuilder createFromTheme(Context paramContext, int paramInt1, int styleCode, CornerSize defaultCornerSize) {
        ContextThemeWrapper style = new ContextThemeWrapper(paramContext, paramInt1);
        // A styleCode of 0 means no overlay; otherwise the overlay theme is layered on the base
        // style.
        if (styleCode != 0)
            style =
                    new ContextThemeWrapper((Context) style, styleCode);
        TypedArray styleTypedArray =
                style.obtainStyledAttributes(com.google.android.material.R.styleable.ShapeAppearance);
        try {
            // Index 0 is the shared corner family used as the fallback for indices 1 to 4, the
            // per-corner families; the per-corner values win when set.
            int cornerTreatmentConstant = styleTypedArray.getInt(0, 0);
            int topLeftCornerTreatmentConstant = styleTypedArray.getInt(3, cornerTreatmentConstant);
            int topRightCornerTreatmentConstant = styleTypedArray.getInt(4, cornerTreatmentConstant);
            int bottomRightCornerTreatmentConstant = styleTypedArray.getInt(2, cornerTreatmentConstant);
            int bottomLeftCornerTreatmentConstant = styleTypedArray.getInt(1, cornerTreatmentConstant);
            // Index 5 is the shared size, with defaultCornerSize as its fallback; indices 6 to 9
            // fall back to it.
            CornerSize cornerSize = readCornerSize(styleTypedArray, 5, defaultCornerSize);
            CornerSize topLeftCornerSize = readCornerSize(styleTypedArray, 8, cornerSize);
            CornerSize topRightCornerSize = readCornerSize(styleTypedArray, 9, cornerSize);
            CornerSize bottomRightSize = readCornerSize(styleTypedArray, 7, cornerSize);
            CornerSize bottomLeftSize = readCornerSize(styleTypedArray, 6, cornerSize);
            ShapeAppearanceBuilder shapeAppearanceBuilder = new ShapeAppearanceBuilder();
            shapeAppearanceBuilder.topLeftCorner = TreatmentFactory.fromFamily(topLeftCornerTreatmentConstant);
            shapeAppearanceBuilder.topLeftCornerSize = topLeftCornerSize;
            ShapeAppearanceBuilder.validateCornerTreatment((CornerTreatment) shapeAppearanceBuilder.topLeftCorner);
            shapeAppearanceBuilder.topRightCorner = TreatmentFactory.fromFamily(topRightCornerTreatmentConstant);
            shapeAppearanceBuilder.topRightCornerSize = topRightCornerSize;
            ShapeAppearanceBuilder.validateCornerTreatment((CornerTreatment) shapeAppearanceBuilder.topRightCorner);
            shapeAppearanceBuilder.bottomRightCorner = TreatmentFactory.fromFamily(bottomRightCornerTreatmentConstant);
            shapeAppearanceBuilder.bottomRightCornerSize = bottomRightSize;
            ShapeAppearanceBuilder.validateCornerTreatment((CornerTreatment) shapeAppearanceBuilder.bottomRightCorner);
            shapeAppearanceBuilder.bottomLeftCorner = TreatmentFactory.fromFamily(bottomLeftCornerTreatmentConstant);
            shapeAppearanceBuilder.bottomLeftCornerSize = bottomLeftSize;
            ShapeAppearanceBuilder.validateCornerTreatment((CornerTreatment) shapeAppearanceBuilder.bottomLeftCorner);
            return shapeAppearanceBuilder;
        } finally {
            styleTypedArray.recycle();
        }
    }

    public static ShapeAppearanceBuilder createFromAttributeSet(Context paramContext, AttributeSet paramAttributeSet, int paramInt1, int paramInt2) {
        // The default size is absolute 0, so a style that sets no size gives square corners.
        AbsoluteCornerSize absoluteCornerSize = new AbsoluteCornerSize(0);
        TypedArray typedArray = paramContext.obtainStyledAttributes(paramAttributeSet, com.google.android.material.R.styleable.MaterialShape, paramInt1, paramInt2);
        paramInt1 = typedArray.getResourceId(0, 0);
        paramInt2 = typedArray.getResourceId(1, 0);
        // Recycled before createFromTheme, because only the two resource ids are needed from it.
        typedArray.recycle();
        return createFromTheme(paramContext, paramInt1, paramInt2, (CornerSize) absoluteCornerSize);
    }

    /**
     * Reads a dimension as an absolute pixel size, for example 8dp at density 2.0 gives 16 px. A
     * fraction becomes relative with base 1, so "50%" gives 0.5. A missing value or any other type
     * returns the fallback.
     */
    public static CornerSize readCornerSize(TypedArray paramTypedArray, int paramInt, CornerSize paramCornerSize) {
        TypedValue typedValue = paramTypedArray.peekValue(paramInt);
        if (typedValue == null)
            return paramCornerSize;
        if (typedValue.type == TypedValue.TYPE_DIMENSION)
            return new AbsoluteCornerSize(TypedValue.complexToDimensionPixelSize(typedValue.data, paramTypedArray.getResources().getDisplayMetrics()));
        if (typedValue.type == TypedValue.TYPE_FRACTION)
            return new RelativeCornerSize(typedValue.getFraction(1.0F, 1.0F));
        return paramCornerSize;
    }

    /**
     * Edges must be exactly PlatformCallbacks, not subclasses, but corners only need to be
     * instances of RoundedCornerTreatment. Sizes are compared as exact floats after resolving
     * against the rect, so an absolute 20 and a relative 0.5 on a 100×40 rect count as equal.
     */
    public final boolean isRoundedRectangle(RectF paramRectF) {
        boolean bool1 = (this.leftEdge.getClass().equals(PlatformCallbacks.class) && this.rightEdge.getClass().equals(PlatformCallbacks.class) && this.topEdge.getClass().equals(PlatformCallbacks.class) && this.bottomEdge.getClass().equals(PlatformCallbacks.class)) ? true : false;
        float f = this.topLeftCornerSize.getCornerSize(paramRectF);
        boolean bool2 = (this.topRightCornerSize.getCornerSize(paramRectF) == f && this.bottomLeftCornerSize.getCornerSize(paramRectF) == f && this.bottomRightCornerSize.getCornerSize(paramRectF) == f) ? true : false;
        boolean bool3 = (this.topRightCorner instanceof RoundedCornerTreatment && this.topLeftCorner instanceof RoundedCornerTreatment && this.bottomRightCorner instanceof RoundedCornerTreatment && this.bottomLeftCorner instanceof RoundedCornerTreatment) ? true : false;
        if (bool1 && bool2 && bool3)
            return true;
        return false;
    }

    public final ShapeAppearanceBuilder toBuilder() {
        // The int constructor skips defaults; the references are shared with this model rather
        // than copied.
        ShapeAppearanceBuilder shapeAppearanceBuilder = new ShapeAppearanceBuilder(0);
        shapeAppearanceBuilder.topLeftCorner = this.topLeftCorner;
        shapeAppearanceBuilder.topRightCorner = this.topRightCorner;
        shapeAppearanceBuilder.bottomRightCorner = this.bottomRightCorner;
        shapeAppearanceBuilder.bottomLeftCorner = this.bottomLeftCorner;
        shapeAppearanceBuilder.topLeftCornerSize = this.topLeftCornerSize;
        shapeAppearanceBuilder.topRightCornerSize = this.topRightCornerSize;
        shapeAppearanceBuilder.bottomRightCornerSize = this.bottomRightCornerSize;
        shapeAppearanceBuilder.bottomLeftCornerSize = this.bottomLeftCornerSize;
        shapeAppearanceBuilder.topEdge = this.topEdge;
        shapeAppearanceBuilder.rightEdge = this.rightEdge;
        shapeAppearanceBuilder.bottomEdge = this.bottomEdge;
        shapeAppearanceBuilder.leftEdge = this.leftEdge;
        return shapeAppearanceBuilder;
    }

    // Creates an instance without default values
    public ShapeAppearanceModel(int i) {}
}
