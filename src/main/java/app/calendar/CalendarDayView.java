/*
 * Draws one day cell of a month grid and turns taps on it into changes to an event list owned by a
 * MonthFragment. The constructor creates nothing, so the owner must assign bounds, paint, the
 * colors and sizes, dateString, subText and markers before the first draw. onDraw paints layers in
 * order: background, optional half fills, a corner triangle, a border, the day number and a
 * sub-line. Each layer depends on clickable and the Boolean flags in markers. On a completed tap,
 * onTouchEvent reads and writes the fragment's selectedDay, dayListShown and eventAdapter, and
 * rebuilds the list from dateEvents or monthEvents using a date-string key.
 */
package app.calendar;

import app.epayment.MixedListAdapter;
import app.view.tree.TaggedWrapper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ListView;

import com.ralravik.eclass.R;

import java.util.ArrayList;
import java.util.Calendar;

public final class CalendarDayView extends View
{
        public RectF         bounds;
        public Paint         paint;

        /**
         * Colors are ARGB ints passed straight to paint.setColor, and the two sizes go to
         * setTextSize. textHeight is overwritten on every draw with the measured height of the day
         * number.
         */
        public int           backgroundColor, leftHalfColor, rightHalfColor, textColor, disabledTextColor, subTextColor,
                        markerColor1, markerColor2, textHeight, textSize, subTextSize, borderColor, selectedBorderColor,
                        cornerColor;
        public int           day, month, year;
        public boolean       clickable;
        public boolean       pressed;
        public String        dateString, subText;
        /**
         * Boolean flags, read by index only while clickable. Flag 0 underlines the number. Flags 1
         * and 2 pick markerColor1 and markerColor2, and 2 wins when both are set. Flags 3 and 4
         * fill with leftHalfColor and rightHalfColor. Flag 5 adds the corner triangle. A clickable
         * cell therefore needs at least six non-null entries, or the get or the unboxing throws.
         */
        public ArrayList     markers;
        /**
         * When true, the border uses selectedBorderColor and a stroke width of 5.
         */
        public boolean       highlighted;
		/**
		 * Set when a tap on this cell showed the month list; after that tap it clears highlighted.
		 */
		public boolean       listShown;

        /**
         * Full line height for the text size paint holds at the call. Ascent is negative, so an
         * ascent of -28 and a descent of 7 give 35.
         */
        private int getTextHeight ()
        {
                float ret = -paint.ascent ();
                ret += paint.descent ();
                return ( int ) ret;
        }

        public CalendarDayView ( Context context )
        {
                super ( context );
        }

        /**
         * Strokes the cell outline in the given color, 5 wide when highlighted and 1 otherwise,
         * then resets the stroke width to 0.
         */
        public void drawBorder ( android.graphics.Canvas canvas, int borderColor )
        {
                paint.setStyle ( android.graphics.Paint.Style.STROKE );
                paint.setColor ( borderColor );
                if ( highlighted )
                {
                		paint.setStrokeWidth ( 5 );
                }
                else
                {
                        paint.setStrokeWidth ( 1 );
                }

                android.graphics.Path path = new android.graphics.Path ();
                path.moveTo ( bounds.left, bounds.top );
                path.lineTo ( bounds.right, bounds.top );
                path.lineTo ( bounds.right, bounds.bottom );
                path.lineTo ( bounds.left, bounds.bottom );
                path.lineTo ( bounds.left, bounds.top );
                path.close ();
                canvas.drawPath ( path, paint );

                paint.setStrokeWidth ( 0 );
        }

		/**
		 * Fills the whole cell rectangle with leftHalfColor for half 3 or rightHalfColor for half
		 * 4; any other value keeps whatever color paint already holds.
		 */
		public void drawHalfHighlight ( android.graphics.Canvas canvas, int half )
		{
			paint.setStyle ( android.graphics.Paint.Style.FILL_AND_STROKE );
			if ( half == 3 )
			{
				paint.setColor ( leftHalfColor );
			}
			else if ( half == 4 )
			{
				paint.setColor ( rightHalfColor );
			}

			android.graphics.Path path = new android.graphics.Path ();
			path.moveTo ( bounds.right, bounds.top );
			path.lineTo ( bounds.left, bounds.top );
			path.lineTo ( bounds.left, bounds.bottom );
			path.lineTo ( bounds.right, bounds.bottom );
			path.lineTo ( bounds.right, bounds.top );
			path.close ();
			canvas.drawPath ( path, paint );
		}
	
        /**
         * clear() zeroes every field first, so the result is midnight of that day with no leftover
         * time; month is zero-based, as Calendar expects.
         */
        public Calendar getDate ()
        {
                Calendar date = Calendar.getInstance ();
                date.clear ();
                date.set ( Calendar.YEAR, year );
                date.set ( Calendar.MONTH, month );
                date.set ( Calendar.DAY_OF_MONTH, day );

                return date;
        }

		public String getsDate ()
		{
			return dateString;
		}
        
        @Override
        public void onDraw ( Canvas canvas )
        {
                super.onDraw ( canvas );
                
                bounds.set (0f, 0f, getWidth (), getHeight ());
                bounds.inset (0, 0);

                if (isFocused () || pressed)
                {
                }

                paint.setColor ( backgroundColor );
                paint.setStyle ( Paint.Style.FILL );
                canvas.drawRect ( bounds, paint );
                
				// At most one branch runs. Flag 3 alone or flag 4 alone fills the whole cell, and
				// both together split it at the middle. For a width of 100, the left color covers
				// x 0 to 50 and the right color covers 50 to 100. With neither flag set, only the
				// background shows.
				if (clickable && (Boolean) markers.get ( 3 ) && !(Boolean) markers.get ( 4 )) {
					drawHalfHighlight (canvas, 3);
				} else if (clickable && !(Boolean) markers.get ( 3 ) && (Boolean) markers.get ( 4 )) {
					drawHalfHighlight (canvas, 4);
				} else if (clickable && (Boolean) markers.get ( 3 ) && (Boolean) markers.get ( 4 )) {
					paint.setStyle ( android.graphics.Paint.Style.FILL_AND_STROKE );
	                paint.setColor ( leftHalfColor );
	                android.graphics.Path path = new android.graphics.Path ();
	                path.moveTo ( bounds.right - (bounds.width () / 2), bounds.top );
	                path.lineTo ( bounds.right - (bounds.width () / 2), bounds.bottom );
	                path.lineTo ( bounds.left, bounds.bottom );
	                path.lineTo ( bounds.left, bounds.top );
	                path.lineTo ( bounds.right - (bounds.width () / 2), bounds.top );
	                path.close ();
	                canvas.drawPath ( path, paint );
	
	                paint.setStyle ( android.graphics.Paint.Style.FILL_AND_STROKE );
	                paint.setColor ( rightHalfColor );
	                android.graphics.Path path2 = new android.graphics.Path ();
	                path2.moveTo ( bounds.right - ((bounds.width () / 2)), bounds.top );
	                path2.lineTo ( bounds.right - ((bounds.width () / 2)), bounds.bottom );
	                path2.lineTo ( bounds.right, bounds.bottom );
	                path2.lineTo ( bounds.right, bounds.top );
	                path2.lineTo ( bounds.right - (bounds.width () / 2), bounds.top );
	                path2.close ();
	                canvas.drawPath ( path2, paint );
				}

                // Draws a right triangle in the top-right corner with both legs a quarter of the
                // width; a width of 100 gives the points (75,0), (100,0) and (100,25).
                if (clickable && (Boolean) markers.get (5))
                {
                	paint.setStyle ( android.graphics.Paint.Style.FILL_AND_STROKE );
	                paint.setColor ( cornerColor );
	                android.graphics.Path path = new android.graphics.Path ();
	                path.moveTo ( bounds.right - (bounds.width () / 4), bounds.top );
	                path.lineTo ( bounds.right, bounds.top );
	                path.lineTo ( bounds.right, bounds.top + (bounds.width () / 4) );
	                path.lineTo ( bounds.right - (bounds.width () / 4), bounds.top );
	                path.close ();
	                canvas.drawPath ( path, paint );
                }

                // draw a border
                if (highlighted)
                {
                        // Drawn after the fills so the outline stays on top of them.
                        drawBorder (canvas, selectedBorderColor);
                }
                else
                {
                	drawBorder (canvas, borderColor);
                }

                // draw the text
                paint.setStyle(Paint.Style.FILL);
                paint.setTypeface(Typeface.DEFAULT);
                paint.setAntiAlias(true);
                paint.setFakeBoldText(false);
                paint.setTextSize( textSize );
                paint.setUnderlineText( false );
                // Underline is reset first so state from an earlier draw cannot carry over; only
                // flag 0 turns it on, and only for the day number.
                if ( clickable && (Boolean) markers.get ( 0 ))
                {
                        paint.setUnderlineText( true );
                        paint.setColor( textColor );
                }
				else
				{
					paint.setColor ( textColor );
				}

                // set the text color
                if (!clickable)
                {
                        // Color priority: disabled text first, then markerColor2, then
                        // markerColor1, otherwise the textColor already set.
                        paint.setColor ( disabledTextColor );
                }
                else if (clickable && (Boolean) markers.get ( 2 ))
                {
                        paint.setColor ( markerColor2 );
                }
				else if (clickable && (Boolean) markers.get ( 1 ))
				{
					paint.setColor ( markerColor1 );
				}

                // draw date content
                {
                        // Center the text horizontally and vertically
                        int left = (int) bounds.left + (((int) bounds.width () >> 1) - ((int) paint.measureText (dateString) >> 1));
                        // The x above halves the widths by shifting, so a cell width of 100 and a
                        // text width of 30 give 35. The baseline is the height minus half the free
                        // space minus the font's bottom extent. With height 100, text height 35
                        // and bottom 8, that is 100 - 32 - 8 = 60 with integer division.
                        int top = (int) (getHeight () - ((getHeight () - getTextHeight ()) / 2) - paint.getFontMetrics ().bottom);
                        // Saved before the text size changes, so the sub-line can be placed
                        // relative to the day number.
                        textHeight = getTextHeight ();
                        canvas.drawText ( dateString, left, top, paint );
                        paint.setUnderlineText ( false );
                }

                // draw sub content
                {
                        paint.setTypeface(Typeface.DEFAULT);
                        paint.setAntiAlias(true);
                        paint.setFakeBoldText(false);
                        paint.setTextSize( subTextSize );
						paint.setUnderlineText ( false );

                        // set the sub-text color
                        if (clickable)
                        {
                        	paint.setColor ( subTextColor );
                        }
						else
						{
							// A disabled cell still draws its sub-text, fully transparent, so
							// subText must be non-null in both cases for measureText.
							paint.setColor ( Color.TRANSPARENT );
						}

                        int left = (int) (bounds.left + ((bounds.width () - paint.measureText(subText)) / 2));
                        // Puts the sub-line low in the cell, and getTextHeight now measures at
                        // subTextSize. With height 100, a saved height of 35 and a sub-text height
                        // of 20, the baseline is 100 - 32 / 2 + 10 / 2 = 89.
                        int top = (getHeight () - ((getHeight () - textHeight) / 2) / 2) + ( getTextHeight () / 2 ) / 2;
                        canvas.drawText( subText, left, top, paint );
                        paint.setUnderlineText( false );
                }
        }

		/**
		 * Assigned by setItemClick. When it is null, a tap still toggles the highlight but leaves
		 * the event list untouched.
		 */
		public DayClickListener listener;

		@Override
        public boolean onTouchEvent ( MotionEvent event )
		{
			// Only clickable cells consume events; other cells return false so the event passes
			// on.
			boolean ret = false;          
			if ( clickable )
			{
                if (event.getAction() == android.view.MotionEvent.ACTION_DOWN)
                {
					pressed = true;
					invalidate ();
							
					// Press feedback: the cell fades in from half opacity over 100 ms.
					Animation disappearFromScreen =
					new AlphaAnimation ( 0.5f, 1.0f );
			        
					// Configuring how long the animation will take to complete.
					disappearFromScreen.setDuration ( 100 );
			        
					// Immediately after executing the line below, the animation would start running.
					disappearFromScreen.startNow ();
			        
					// Add the animation to this view.
					startAnimation ( disappearFromScreen );            
                        ret = true;
                }

				if ( event.getAction () == android.view.MotionEvent.ACTION_CANCEL )
				{
					// A cancelled gesture only clears the pressed state, with no change to the
					// selection or the list.
					pressed = false;
					invalidate ();
					ret = true;
				}

                if (event.getAction() == android.view.MotionEvent.ACTION_UP)
				{
					pressed = false;
					invalidate ();
					if ( listener != null )
					{
						// dateString must parse as an integer below, or Integer.parseInt throws
						// NumberFormatException.
						String date = dateString;
						// listener must be a TaggedWrapper whose value is a MonthFragment; any
						// other listener type throws ClassCastException.
						MonthFragment calendar = (MonthFragment) ((TaggedWrapper) listener).value;
						CalendarDayView selected = calendar.selectedDay;
						if ( selected != null )
						{
							// Taps on the same cell alternate. While its day list is showing, a
							// tap swaps in the month list and sets dayListShown to false, so the
							// next tap takes the day-list branch again.
							if ( selected == this && calendar.dayListShown )
							{
								// tapping the selected day again lists the events of the whole month ("yyyy-MM")
								listShown = true;
								ListView eventList = (ListView) calendar.rootView.findViewById ( R.id.date_event_list );
								String key;
								// calendar.month is zero-based, and indices up to 8 get a leading
								// zero. So index 2 gives year-03 and index 10 gives year-11.
								if ( calendar.month > 8 )
								{
									key = calendar.year + "-" + (calendar.month + 1);
								}
								else
								{
									key = calendar.year + "-0" + (calendar.month + 1);
								}
								if ( !calendar.monthEvents.isEmpty () && calendar.monthEvents.containsKey ( key ) )
								{
									calendar.eventAdapter = new MixedListAdapter ( calendar, (ArrayList) calendar.monthEvents.get ( key ) );
								}
								else
								{
									calendar.eventAdapter = new MixedListAdapter ( calendar );
								}
								eventList.setAdapter ( calendar.eventAdapter );
								calendar.dayListShown = false;
							}
							else
							{
								// The previous selection, which may be this same cell, loses its
								// highlight and its month-list mark and is repainted.
								selected.listShown = false;
								selected.highlighted = false;
								selected.invalidate ();
								// list the events of the tapped day ("yyyy-MM-dd")
								ListView eventList = (ListView) calendar.rootView.findViewById ( R.id.date_event_list );
								String key;
								if ( calendar.month > 8 )
								{
									// Days below 10 are padded, so day 7 in month index 10 gives
									// year-11-07.
									if ( Integer.parseInt ( date ) > 9 )
									{
										key = calendar.year + "-" + (calendar.month + 1) + "-" + date;
									}
									else
									{
										key = calendar.year + "-" + (calendar.month + 1) + "-0" + date;
									}
								}
								else if ( Integer.parseInt ( date ) > 9 )
								{
									key = calendar.year + "-0" + (calendar.month + 1) + "-" + date;
								}
								else
								{
									key = calendar.year + "-0" + (calendar.month + 1) + "-0" + date;
								}
								if ( !calendar.dateEvents.isEmpty () && calendar.dateEvents.containsKey ( key ) )
								{
									calendar.eventAdapter = new MixedListAdapter ( calendar, (ArrayList) calendar.dateEvents.get ( key ) );
								}
								else
								{
									// When the day has no entry, the adapter is built with 0
									// instead of a list.
									calendar.eventAdapter = new MixedListAdapter ( calendar, 0 );
								}
								eventList.setAdapter ( calendar.eventAdapter );
								// Recording the selection lets the next tap decide whether to
								// unhighlight another cell or switch to the month list.
								calendar.selectedDay = this;
								calendar.dayListShown = true;
							}
						}
						else
						{
							// list the events of the tapped day ("yyyy-MM-dd")
							ListView eventList = (ListView) calendar.rootView.findViewById ( R.id.date_event_list );
							String key;
							if ( calendar.month > 8 )
							{
								if ( Integer.parseInt ( date ) > 9 )
								{
									key = calendar.year + "-" + (calendar.month + 1) + "-" + date;
								}
								else
								{
									key = calendar.year + "-" + (calendar.month + 1) + "-0" + date;
								}
							}
							else if ( Integer.parseInt ( date ) > 9 )
							{
								key = calendar.year + "-0" + (calendar.month + 1) + "-" + date;
							}
							else
							{
								key = calendar.year + "-0" + (calendar.month + 1) + "-0" + date;
							}
							if ( !calendar.dateEvents.isEmpty () && calendar.dateEvents.containsKey ( key ) )
							{
								calendar.eventAdapter = new MixedListAdapter ( calendar, (ArrayList) calendar.dateEvents.get ( key ) );
							}
							else
							{
								calendar.eventAdapter = new MixedListAdapter ( calendar, 0 );
							}
							eventList.setAdapter ( calendar.eventAdapter );
							calendar.selectedDay = this;
							calendar.dayListShown = true;
						}
					}

					// After the month list is shown the cell drops its highlight; otherwise it
					// becomes the highlighted selection.
					if (listShown)
					{
						highlighted = false;
					}
					else
					{
						highlighted = true;
					}
					invalidate ();

					ret = true;
				}
			}  
			return ret;
		}
		
		/**
         * Listener we warn about clicks.
         * 
         * @param listener
         *            listener
         */
        public void setItemClick ( DayClickListener listener )
        {
             this.listener = listener;
        }
}
