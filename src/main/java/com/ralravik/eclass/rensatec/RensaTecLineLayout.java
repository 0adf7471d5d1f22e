/*
 * Draws pink connector lines over its children, joining each of thirteen symptom point views to
 * the symptom list's left edge at the height of the matching card. onLayout looks the views up by
 * id on every layout pass and stores them in two parallel arrays. dispatchDraw then walks those
 * arrays after the children are drawn. Drawing needs a layout pass first, since the arrays are
 * null until onLayout fills them.
 */
package com.ralravik.eclass.rensatec;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralravik.eclass.R;

import app.model2.AppUtils;

public class RensaTecLineLayout extends RelativeLayout {

    public final Paint paint;
    public final Context context;

    /**
     * These are parallel arrays: index i pairs point view i+1 with card view i+1, and dispatchDraw
     * indexes cardViews up to pointViews' length.
     */
    public View pointViews[], cardViews[];
    public LinearLayout symptomListLayout;



    public RensaTecLineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewGroups skip their own drawing by default; clearing that flag keeps the draw pass for
        // this layout enabled.
        setWillNotDraw(false);

        this.context = context;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Line colour
        paint.setColor(Color.parseColor("#ff849b"));
        paint.setStrokeWidth(AppUtils.dpToPx(2, context)); // Set the line width in pixels
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        Context context = this.context;
        // The children are drawn first so the lines are painted on top of them.
        super.dispatchDraw(canvas);
        for (int i = 0; i < pointViews.length; i++) {
            View pointView = pointViews[i];
            View cardView = cardViews[i];
            Paint linePaint = paint;

            // getLeft and getTop are relative to the view's parent, so the start point lines up
            // with this canvas only when the point view is a direct child.
            float startX = pointView.getLeft();
            float startY = pointView.getTop();

            float marginLeft = AppUtils.dpToPx(3, context);
            float marginTop = AppUtils.dpToPx(3, context);
            // The bend and end points sit below the card's top by the sum of dpToPx(3), dpToPx(8)
            // and dpToPx(16).
            float marginTopReset = AppUtils.dpToPx(8, context) + AppUtils.dpToPx(16, context);

            float linePoint1X = symptomListLayout.getLeft() + marginLeft;
            float linePoint1Y = cardView.getTop() + marginTop + marginTopReset;

            float endX = symptomListLayout.getLeft() + marginLeft;
            float endY = cardView.getTop() + marginTop + marginTopReset;

            float marginLeftToLine = AppUtils.dpToPx(12 + 2, context);

            // drawLines takes four floats per segment, giving two segments: start to bend, then
            // bend to end. Because end equals linePoint1, the second segment is a horizontal stub
            // marginLeftToLine long. For example, with the list's left at 100 and the margins
            // converting to 3, 27 and 14, a card at top 200 yields a bend at (89, 227) and an end
            // at (103, 227).
            float[] pts = new float[] { startX, startY, linePoint1X - marginLeftToLine, linePoint1Y, linePoint1X - marginLeftToLine, linePoint1Y, endX, endY };

            canvas.drawLines(pts, linePaint);
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The lookups rerun on each layout pass so the arrays hold the current views; any of these
        // ids missing from the inflated layout leaves a null entry that dispatchDraw dereferences.
        super.onLayout(changed, left, top, right, bottom);

        View symptomPointView1 = findViewById(R.id.symptom_point_view_1);
        View symptomPointView2 = findViewById(R.id.symptom_point_view_2);
        View symptomPointView3 = findViewById(R.id.symptom_point_view_3);
        View symptomPointView4 = findViewById(R.id.symptom_point_view_4);
        View symptomPointView5 = findViewById(R.id.symptom_point_view_5);
        View symptomPointView6 = findViewById(R.id.symptom_point_view_6);
        View symptomPointView7 = findViewById(R.id.symptom_point_view_7);
        View symptomPointView8 = findViewById(R.id.symptom_point_view_8);
        View symptomPointView9 = findViewById(R.id.symptom_point_view_9);
        View symptomPointView10 = findViewById(R.id.symptom_point_view_10);
        View symptomPointView11 = findViewById(R.id.symptom_point_view_11);
        View symptomPointView12 = findViewById(R.id.symptom_point_view_12);
        View symptomPointView13 = findViewById(R.id.symptom_point_view_13);

        View symptomCardView1 = findViewById(R.id.symptom_card_view_1);
        View symptomCardView2 = findViewById(R.id.symptom_card_view_2);
        View symptomCardView3 = findViewById(R.id.symptom_card_view_3);
        View symptomCardView4 = findViewById(R.id.symptom_card_view_4);
        View symptomCardView5 = findViewById(R.id.symptom_card_view_5);
        View symptomCardView6 = findViewById(R.id.symptom_card_view_6);
        View symptomCardView7 = findViewById(R.id.symptom_card_view_7);
        View symptomCardView8 = findViewById(R.id.symptom_card_view_8);
        View symptomCardView9 = findViewById(R.id.symptom_card_view_9);
        View symptomCardView10 = findViewById(R.id.symptom_card_view_10);
        View symptomCardView11 = findViewById(R.id.symptom_card_view_11);
        View symptomCardView12 = findViewById(R.id.symptom_card_view_12);
        View symptomCardView13 = findViewById(R.id.symptom_card_view_13);

        // The list's left edge fixes the x of every bend and end point.
        symptomListLayout = (LinearLayout) findViewById(R.id.symptom_list_layout);

        pointViews = new View[] {
                symptomPointView1,
                symptomPointView2,
                symptomPointView3,
                symptomPointView4,
                symptomPointView5,
                symptomPointView6,
                symptomPointView7,
                symptomPointView8,
                symptomPointView9,
                symptomPointView10,
                symptomPointView11,
                symptomPointView12,
                symptomPointView13,
        };

        cardViews = new View[] {
                symptomCardView1,
                symptomCardView2,
                symptomCardView3,
                symptomCardView4,
                symptomCardView5,
                symptomCardView6,
                symptomCardView7,
                symptomCardView8,
                symptomCardView9,
                symptomCardView10,
                symptomCardView11,
                symptomCardView12,
                symptomCardView13
        };
    }
}
