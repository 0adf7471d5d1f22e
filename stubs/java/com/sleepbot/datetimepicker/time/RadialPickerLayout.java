// Stand-in for the flavienlaurent time picker's RadialPickerLayout
// (com.github.flavienlaurent.datetimepicker, com.sleepbot.datetimepicker.time). The real library is
// built on the old support library, which this androidx app can't put beside androidx; here the
// picker is the platform's TimePicker, with only the members the app calls.
package com.sleepbot.datetimepicker.time;

import android.content.Context;
import android.view.HapticFeedbackConstants;
import android.widget.FrameLayout;
import android.widget.TimePicker;

public class RadialPickerLayout extends FrameLayout {

    public final TimePicker timePicker;
    private boolean vibrate = true;
    /** The AM/PM circles; the platform TimePicker draws its own, so this one is never shown. */
    public final AmPmCirclesView mAmPmCirclesView;
    /** The AM/PM circle being touched (-1 none). */
    public int mIsTouchingAmOrPm = -1;

    public RadialPickerLayout(Context context, int hourOfDay, int minute, boolean is24HourMode) {
        super(context);
        mAmPmCirclesView = new AmPmCirclesView(context);
        timePicker = new TimePicker(context);
        timePicker.setIs24HourView(is24HourMode);
        timePicker.setHour(hourOfDay);
        timePicker.setMinute(minute);
        timePicker.setOnTimeChangedListener((view, h, m) -> {
            if (vibrate) {
                view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            }
        });
        addView(timePicker);
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public int getHours() {
        return timePicker.getHour();
    }

    public int getMinutes() {
        return timePicker.getMinute();
    }
    /** Picker index of the hours and of the minutes, as getCurrentItemShowing tells them. */
    public static final int HOUR_INDEX = 0;
    public static final int MINUTE_INDEX = 1;

    /** Hears of each value picked on the dial. */
    public interface OnValueSelectedListener {
        void onValueSelected(int pickerIndex, int newValue, boolean autoAdvance);
    }

    public OnValueSelectedListener mListener;
    public boolean mDoingMove;
    public int mDownDegrees;
    public int mLastValueSelected;
    private int currentItemShowing = HOUR_INDEX;

    public int getCurrentItemShowing() {
        return currentItemShowing;
    }

    public void setCurrentItemShowing(int index) {
        currentItemShowing = index;
    }

    /**
     * Sets the shown dial to the value at degrees (clockwise from 12 o'clock) and returns it: an
     * hour (the inner circle giving the 24-hour ones) or a minute.
     */
    public int reselectSelector(int degrees, boolean isInnerCircle, boolean forceToVisibleValue, boolean forceDrawDot) {
        int value;
        if (currentItemShowing == HOUR_INDEX) {
            int hour = ((degrees + 15) / 30) % 12;
            if (timePicker.is24HourView() && isInnerCircle) {
                // The inner circle holds 13 to 23 and 00.
                value = hour == 0 ? 0 : hour + 12;
                timePicker.setHour(value);
            } else {
                value = hour == 0 ? 12 : hour;
                int pm = !timePicker.is24HourView() && timePicker.getHour() >= 12 ? 12 : 0;
                timePicker.setHour(timePicker.is24HourView() ? value : value % 12 + pm);
            }
        } else {
            value = ((degrees + 3) / 6) % 60;
            timePicker.setMinute(value);
        }
        return value;
    }
}
