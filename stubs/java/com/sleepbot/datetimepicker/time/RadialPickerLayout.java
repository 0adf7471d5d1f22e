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
}
