/*
 * Draws one text label centered on a filled background. The text is the entry at index in
 * labels.target, which must be a String[]. The owner must assign bounds, paint, textSize,
 * backgroundColor, textColor and labels before drawing, and setData chooses the entry.
 */
package app.calendar;

import app.callback.MultiCallback;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

public final class DayLabelView extends View
{

        public RectF bounds;
        public Paint       paint;
        public int textSize, backgroundColor, textColor;
        public int index;
        public MultiCallback labels;

        private int getTextHeight ()
        {
                float ret = -paint.ascent ();
                ret += paint.descent ();
                return ( int ) ret;
        }

        public DayLabelView ( Context context )
        {
                super ( context );
        }

        public void setData( int index )
        {
                this.index = index;
        }

        @Override
        public void onDraw ( Canvas canvas )
        {
                super.onDraw ( canvas );

                bounds.set (0f, 0f, getWidth (), getHeight ());
                // Shrinks the background by one pixel at the top and bottom, leaving a thin gap
                // between stacked labels.
                bounds.inset (0f, 1f);

                paint.setColor ( backgroundColor );
                canvas.drawRect ( bounds, paint );

                // draw text
                paint.setTypeface(Typeface.DEFAULT);
                paint.setTextSize ( textSize );
                paint.setAntiAlias ( true );
                paint.setFakeBoldText ( false );
                paint.setColor ( textColor );
                {
                        // Centers the text by halving widths with shifts. An index outside the
                        // array throws ArrayIndexOutOfBoundsException, and a target of another
                        // type throws ClassCastException.
                        int left = (int) bounds.left + ((int) bounds.width () >> 1) - ((int) paint.measureText ( ((String[]) labels.target) [ index ] ) >> 1);
                        int top = (int) ( getHeight () - ((getHeight () - getTextHeight ()) / 2) - paint.getFontMetrics ().bottom );
                        canvas.drawText ( ((String[]) labels.target) [ index ], left, top, paint );
                }
        }
}
