/*
 * A custom view that draws and handles one day cell of a month grid. The caller supplies the date,
 * the active month, six event flags and a cycle-day label through setData. onDraw then paints the
 * background, event colour marks, the group-event corner triangle, the border, the day number and
 * the cycle-day label, in that order. Every helper shares one Paint, so each one sets the paint
 * state it needs. drawDayNumber stores the text height that drawCycleDay uses for its position. A
 * touch in the active month animates the cell and calls doItemClick, which notifies the listener
 * and then sets or clears the selected state according to the cancle flag.
 */
package com.ralravik.eclass.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

import com.ralravik.eclass.R;

import java.util.ArrayList;
import java.util.Calendar;

public class DateWidgetDayCell extends View {

	/**
	 * The listener called on each click; it can stay null, and then clicks only change the
	 * selection mark.
	 */
	private OnItemClick itemClick = null;
	
	/**
	 * This one Paint is reused by every drawing helper, so settings such as style, colour, text
	 * size and stroke width carry over unless the next helper sets them again.
	 */
	private Paint pt = new Paint();
	
	/**
	 * The cell bounds, reset to the full view size on each onDraw before any helper reads them.
	 */
	private RectF rect = new RectF();
	/**
	 * The day number as text, drawn by drawDayNumber and passed to the click listener.
	 */
	private String sDate = "";
	private int iDateYear = 0;
	private int iDateMonth = 0;
	private int iDateDay = 0;
	private boolean isSelected = false;
	/**
	 * Set by setData. It controls touch handling, event marks and text colours for the cell.
	 */
	public boolean IsActiveMonth = false;
					
	/**
	 * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL, which makes IsViewFocused report
	 * true during a press.
	 */
	private boolean isTouchedDown = false;
	// true: a click clears the selected-day mark, false: a click draws it
	private boolean cancle = false;
	private String icycleday = "";
	/**
	 * The height of the day-number text at fTextSize. drawDayNumber sets it and drawCycleDay reads
	 * it, and it stays 0 until the first drawDayNumber.
	 */
	private int Date_height = 0;
	
	
	/**
	 * Colour values resolved once in the constructor from the app's colour resources.
	 */
	public int common_border = 0;
	public int public_holidays_text = 0;
	public int school_holidays_text = 0;
	public int school_events_bkg = 0;
	public int academic_events_bkg = 0;
	public int group_events_bkg = 0;
	public int today_border = 0;
	public int not_current_month_bkg = 0;
	public int not_current_month_text = 0;
	public int cycleday_color = 0;
	public int selected_day = 0;
	public int bkg_color = 0;
	public int current_month_text = 0;
	public int current_month_bkg = 0;
	
	
	/**
	 * Indexes into dateTypes. Every get call is evaluated only after IsActiveMonth is true, so the
	 * empty list a cell has before setData is never read.
	 */
	private final int TODAY = 0;
	private final int PUBLIC_HOLIDAY = 1;
	private final int SCHOOL_HOLIDAY = 2;
	private final int SCHOOL_EVENTS = 3;
	private final int ACADEMIC_EVENTS = 4;
	private final int GROUP_EVENTS = 5;
	private int fTextSize;
	private int cTextSize;
	private ArrayList<Boolean> dateTypes;
	public static int ANIM_ALPHA_DURATION = 100;
	

	public DateWidgetDayCell(Context context, int iWidth, int iHeight) {
		super(context);

		setFocusable(true);
		LinearLayout.LayoutParams lpView = new LinearLayout.LayoutParams(iWidth, iHeight);

		setLayoutParams(lpView);
		
		// Both text sizes scale with the cell width; a 96 px wide cell gives a 30 px day number
		// (96 / 3.2) and a 24 px cycle-day label (96 / 4).
		fTextSize = (int) (iWidth / 3.2);
		cTextSize = (iWidth / 4);
		dateTypes = new ArrayList<Boolean>();
		
		common_border = getResources().getColor(R.color.common_border);
		public_holidays_text = getResources().getColor(R.color.public_holidays_text);
		school_holidays_text = getResources().getColor(R.color.school_holidays_text);
		school_events_bkg = getResources().getColor(R.color.school_events_bkg);
		academic_events_bkg = getResources().getColor(R.color.academic_events_bkg);
		group_events_bkg = getResources().getColor(R.color.group_events_bkg);
		today_border = getResources().getColor(R.color.today_border);
		not_current_month_bkg = getResources().getColor(R.color.not_current_month_bkg);
		not_current_month_text = getResources().getColor(R.color.not_current_month_text);
		cycleday_color = getResources().getColor(R.color.cycleday);
		selected_day = getResources().getColor(R.color.selected_day_bkg);
		bkg_color = getResources().getColor(R.color.bgcolor);
		current_month_text = getResources().getColor(R.color.current_month_text);
		current_month_bkg = getResources().getColor(R.color.current_month_bkg);
	}

	
	public Calendar getDate() {
		// clear() zeroes every field first, so the result is midnight of the stored date with no
		// time left over from getInstance().
		Calendar calDate = Calendar.getInstance();
		calDate.clear();
		// set time to 0:00
		calDate.set(Calendar.YEAR, iDateYear);
		// The stored month goes straight into Calendar.MONTH, so callers of setData use Calendar's
		// zero-based months.
		calDate.set(Calendar.MONTH, iDateMonth);
		calDate.set(Calendar.DAY_OF_MONTH, iDateDay);
		return calDate;
	}

	/**
	 * @param dateTypes [0] = TODAY; [1] = PUBLIC_HOLIDAY; [2] = SCHOOL_HOLIDAY; [3] = SCHOOL_EVENTS; [4] = ACADEMIC_EVENTS; [5] = GROUP_EVENTS
	 */
	public void setData(int iYear, int iMonth, int iDay, int iActiveMonth, ArrayList<Boolean> dateTypes, String icycleday) {
		iDateYear = iYear;
		iDateMonth = iMonth;
		iDateDay = iDay;
		// setData does not call invalidate and does not reset isSelected, so the caller must
		// trigger a redraw and handle selection itself.
		sDate = Integer.toString(iDateDay);
		// Only the month is compared, not the year.
		IsActiveMonth = (iDateMonth == iActiveMonth) ? true : false;
		// The flag list is copied, so later changes to the caller's list do not affect this cell.
		this.dateTypes = new ArrayList<Boolean>(dateTypes);
		this.icycleday = icycleday;
	}

	
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		rect.set(0, 0, this.getWidth(), this.getHeight());
		rect.inset(0, 0);

		boolean isFocused = IsViewFocused();

		// Order matters: the background goes first so the text lies on top, and drawDayNumber must
		// come before drawCycleDay because it sets Date_height.
		drawDayView(canvas, isFocused);

		drawDayNumber(canvas);
		
		drawCycleDay(canvas);
	}

	
	
	public boolean IsViewFocused() {
		return (isFocused() || isTouchedDown);
	}

	
	private void drawDayView(Canvas canvas, boolean bFocused) {

		pt.setColor(bkg_color);
		pt.setStyle(Paint.Style.FILL);
		canvas.drawRect(rect, pt);
		
		// event color marks
		if(IsActiveMonth && dateTypes.get(SCHOOL_EVENTS) && !dateTypes.get(ACADEMIC_EVENTS)){
			
			MarkEvents(canvas, SCHOOL_EVENTS);
			
		}else if (IsActiveMonth && !dateTypes.get(SCHOOL_EVENTS) && dateTypes.get(ACADEMIC_EVENTS)){
			
			MarkEvents(canvas, ACADEMIC_EVENTS);
			
		}else if(IsActiveMonth && dateTypes.get(SCHOOL_EVENTS) && dateTypes.get(ACADEMIC_EVENTS)){
			
			MarkTwoEvents(canvas);
			
		}
		// group events color mark
		if(IsActiveMonth && dateTypes.get(GROUP_EVENTS)){
			
			MarkGroupEvents(canvas, group_events_bkg);
			
		}
		
		// selected day border
		if(isSelected){
			
			DrawBorder(canvas, today_border);
			
		}else{
			
			DrawBorder(canvas, common_border);
			
		}
	}

	
	public void drawDayNumber(Canvas canvas) {
		pt.setTypeface(Typeface.DEFAULT);
		pt.setAntiAlias(true);
		pt.setFakeBoldText(false);
		pt.setTextSize(fTextSize);
		pt.setStyle(Paint.Style.FILL);
		pt.setUnderlineText(false);
		
		// [0] = TODAY; [1] = PUBLIC_HOLIDAY; [2] = SCHOOL_HOLIDAY; [3] = SCHOOL_EVENTS; [4] = ACADEMIC_EVENTS; [5] = GROUP_EVENTS
		if(!IsActiveMonth){	// Set the Font color of the date which is not in the current month.
			
			pt.setColor(not_current_month_text);
			
		}else if(IsActiveMonth && dateTypes.get(SCHOOL_HOLIDAY)){ // Set School Holiday
			
			pt.setColor(school_holidays_text);
			
		}else if(IsActiveMonth && dateTypes.get(PUBLIC_HOLIDAY)){	// Set Public Holiday
			
			pt.setColor(public_holidays_text);
			
		}else if(IsActiveMonth && dateTypes.get(TODAY)){
			
			// Set underline to today's day Number
			pt.setUnderlineText(true);
			pt.setColor(current_month_text);
			
		}else{
			
			pt.setColor(current_month_text);
			
		}
		
		// This centres the text horizontally: for a 96 px cell and 20 px of text, 0 + 48 - 10 =
		// 38.
		int iPosX = ((int) rect.left)
				+ (((int) rect.width()) >> 1) - ((int) pt.measureText(sDate) >> 1);
		// The baseline centres the text block vertically: with height 96 and text height 35, 96 -
		// 30 (integer 61 / 2) minus the font's bottom metric.
		int iPosY = (int) (this.getHeight() - ((this.getHeight() - getTextHeight()) / 2) - pt.getFontMetrics().bottom);
		
		Date_height = getTextHeight();
		canvas.drawText(sDate, iPosX, iPosY, pt);
		// The underline is turned off again so it does not carry over to the cycle-day text on the
		// shared Paint.
		pt.setUnderlineText(false);
		
	}
	
	
	public void drawCycleDay(Canvas canvas) {
		pt.setTypeface(Typeface.DEFAULT);
		pt.setAntiAlias(true);
		pt.setFakeBoldText(false);
		pt.setTextSize(cTextSize);
		pt.setUnderlineText(false);
		
		if(IsActiveMonth){	// Set the Font color of the date cycle day.
			
			pt.setColor(cycleday_color);
			
		}else{
			
			// Outside the active month the label is still drawn, but in a transparent colour, so
			// it does not show.
			pt.setColor(Color.TRANSPARENT);
			
		}
		
		// sDate is measured here at the smaller cTextSize. With a 96 px cell, an 14 px sDate and a
		// 10 px label, 0 + (82 / 4 = 20) - 5 = 15, near the left edge.
		int iPosX = ((int) rect.left)
				+ ((((int) rect.width()) - (int) pt.measureText(sDate)) / 4) -
				 ((int) pt.measureText(icycleday) / 2);
		// This places the label low in the cell: with height 96, Date_height 35 and a label height
		// of 28, 96 - 15 + 7 = 88.
		int iPosY = this.getHeight() - ((this.getHeight() - Date_height) / 4) + (getTextHeight() / 4);
		
		canvas.drawText(icycleday, iPosX, iPosY, pt);
		pt.setUnderlineText(false);
		
	}

	
	private int getTextHeight() {
		// ascent is negative, so -ascent + descent is the full text height at whatever text size
		// was set on the Paint last.
		return (int) (-pt.ascent() + pt.descent());
	}



	public void setItemClick(OnItemClick itemClick) {
		this.itemClick = itemClick;
	}
	
	public void doItemClick() {
		// The listener runs before the selection changes, so a listener that calls cancleOnClick
		// decides which branch below this same click takes.
		if (itemClick != null)
			this.itemClick.OnClick(this, sDate);
		if(cancle == true){
			// Clear the selected-day mark; the Date Text will not be Changed.
			isSelected = false;
		}else{
			// Mark the present Date as selected; the Date Text will not be Changed.
			isSelected = true;
		}
		invalidate();
	}
	
	public String getsDate(){
		return sDate;
	}

	/**
	 * Sets the flag read by the next doItemClick: true clears the selection mark and false sets
	 * it.
	 */
	public void cancleOnClick(Boolean cancle){
		this.cancle = cancle;
	}
	
	/**
	 * Clears the selection mark so the cell is drawn with the thin common border again.
	 */
	public void drawLastSelectDay(){
		// Set Last Select Date to draw default unselect color mark, and Date Text will not be Changed.
		isSelected = false;
		invalidate();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		boolean bHandled = false;

		// Touches on days of other months return false, so the event is left for other views to
		// handle.
		if (IsActiveMonth) { // activate "touch" only for current month

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				
				bHandled = true;
				isTouchedDown = true;
				invalidate();
				
				// use animation during selecting
				startAlphaAnimIn(this);
				
			}

			if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				
				bHandled = true;
				isTouchedDown = false;
				invalidate();
				
			}

			// A release anywhere counts as a click; the release position is not checked against
			// the cell bounds.
			if (event.getAction() == MotionEvent.ACTION_UP) {
			
				bHandled = true;
				isTouchedDown = false;
				
				invalidate();
				doItemClick();
				
			}
		} // end if active

		return bHandled;
		
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bResult = super.onKeyDown(keyCode, event);

		return bResult;
		
	}
	
	//Animation effect
	public static void startAlphaAnimIn(View view) {
		// The cell fades from half to full opacity over ANIM_ALPHA_DURATION milliseconds, 100 by
		// default.
		AlphaAnimation anim = new AlphaAnimation(0.5F, 1);
		anim.setDuration(ANIM_ALPHA_DURATION);
		anim.startNow();
		view.startAnimation(anim);
	}
    
    //	Draw Border Method
    public void DrawBorder(Canvas canvas, int Color){
    	pt.setStyle(Paint.Style.STROKE);
        
        //Set the Border color
        pt.setColor(Color);
        
        // The stroke width comes from isSelected, not from the colour argument. It is reset to 0
        // at the end so later strokes on the shared Paint do not inherit it.
        if(isSelected){
        	pt.setStrokeWidth(5);
        }else{
        	pt.setStrokeWidth(1);
        }
        
        Path path = new Path();
        path.moveTo(rect.left, rect.top);		// Start Point
        path.lineTo(rect.right,rect.top);	// To Right-Top
        path.lineTo(rect.right,rect.bottom);	// To Right-bottom
        path.lineTo(rect.left,rect.bottom);
        path.lineTo(rect.left, rect.top);	// Back Point
        path.close();
        canvas.drawPath(path, pt);
        pt.setStrokeWidth(0);
    }
	
    // Triangle mark in the top-right corner
    public void MarkGroupEvents(Canvas canvas, int Color){
    	pt.setStyle(Paint.Style.FILL_AND_STROKE);
    	pt.setColor(Color);
    	
    	Path path = new Path();
    	// The triangle has both legs equal to a quarter of the width, measured from the top-right
    	// corner; a 96 px cell gets 24 px legs.
    	path.moveTo((rect.right-((rect.width())/4)), rect.top);
    	path.lineTo(rect.right,rect.top);
        path.lineTo(rect.right,(rect.top+((rect.width())/4)));
        path.lineTo((rect.right-((rect.width())/4)), rect.top);
        path.close();
        canvas.drawPath(path, pt);

    }
    
    public void MarkEvents(Canvas canvas, int DATETYPE){
    	pt.setStyle(Paint.Style.FILL_AND_STROKE);
        
    	// This fills the whole cell with the colour for the given event type.
    	if(DATETYPE == SCHOOL_EVENTS){
    		pt.setColor(school_events_bkg);
    	}else if (DATETYPE == ACADEMIC_EVENTS){
    		pt.setColor(academic_events_bkg);
    	}
    	
        Path path = new Path();
        path.moveTo(rect.right, rect.top);		// Start Point
        path.lineTo(rect.left,rect.top);	// To Left-Top
        path.lineTo(rect.left,rect.bottom);	// To Left-bottom
        path.lineTo(rect.right,rect.bottom);
        path.lineTo(rect.right, rect.top);	// Back Point
        path.close();
        canvas.drawPath(path, pt);
    }
    
    public void MarkTwoEvents(Canvas canvas){
    	pt.setStyle(Paint.Style.FILL_AND_STROKE);
        
    	pt.setColor(school_events_bkg);

        Path path1 = new Path();
        // The cell splits at its horizontal midpoint, school colour on the left and academic
        // colour on the right; a 96 px cell splits at x = 48.
        path1.moveTo((rect.right-((rect.width())/2)), rect.top);		// Start Point
        path1.lineTo((rect.right-((rect.width())/2)),rect.bottom);	// To Middle-bottom
        path1.lineTo(rect.left,rect.bottom);	// To Left-bottom
        path1.lineTo(rect.left,rect.top);
        path1.lineTo((rect.right-((rect.width())/2)), rect.top);	// Back Point
        path1.close();
        canvas.drawPath(path1, pt);
        
    	pt.setStyle(Paint.Style.FILL_AND_STROKE);
    	
    	pt.setColor(academic_events_bkg);

    	Path path2 = new Path();
        path2.moveTo((rect.right-((rect.width())/2)), rect.top);		// Start Point
        path2.lineTo((rect.right-((rect.width())/2)),rect.bottom);	// To Middle-bottom
        path2.lineTo(rect.right,rect.bottom);	// To Right-bottom
        path2.lineTo(rect.right,rect.top);
        path2.lineTo((rect.right-((rect.width())/2)), rect.top);	// Back Point
        path2.close();
        canvas.drawPath(path2, pt);
    }

	public interface OnItemClick {
		/**
		 * The listener receives the clicked cell and its day-number text.
		 */
		public void OnClick(DateWidgetDayCell item, String date);
	}
	
}
