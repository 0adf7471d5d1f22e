// Stand-in for the flavienlaurent time picker (com.github.flavienlaurent.datetimepicker,
// com.sleepbot.datetimepicker.time.TimePickerDialog). The real library is built on the old support
// library (android.support.v4.app.DialogFragment), which this androidx app can't put beside
// androidx; so this is an androidx DialogFragment showing the platform's TimePicker, with only the
// members the app's time screens call.
package com.sleepbot.datetimepicker.time;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * Carries hour, minute and 24-hour mode from newInstance into a RadialPickerLayout built in
 * onCreateDialog; OK copies the dial's time back into those fields before calling any set
 * listener, and Cancel calls nothing. The saved bundle keeps just those three fields, so on
 * re-creation an unconfirmed turn of the dial and the listener are lost, and vibrate falls back to
 * true.
 */
public class TimePickerDialog extends DialogFragment {

    /** Told the chosen time when the user confirms it. */
    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);
    }

    private OnTimeSetListener onTimeSetListener;
    private int hourOfDay;
    private int minute;
    private boolean is24HourMode;
    private boolean vibrate = true;

    public TimePickerDialog() {
    }

    public static TimePickerDialog newInstance(OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourMode) {
        return newInstance(listener, hourOfDay, minute, is24HourMode, true);
    }

    public static TimePickerDialog newInstance(OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourMode,
            boolean vibrate) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.onTimeSetListener = listener;
        dialog.hourOfDay = hourOfDay;
        dialog.minute = minute;
        dialog.is24HourMode = is24HourMode;
        dialog.vibrate = vibrate;
        return dialog;
    }

    public void setOnTimeSetListener(OnTimeSetListener listener) {
        this.onTimeSetListener = listener;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            hourOfDay = savedInstanceState.getInt("hour_of_day");
            minute = savedInstanceState.getInt("minute");
            is24HourMode = savedInstanceState.getBoolean("is_24_hour_view");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("hour_of_day", hourOfDay);
        outState.putInt("minute", minute);
        outState.putBoolean("is_24_hour_view", is24HourMode);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        RadialPickerLayout picker = new RadialPickerLayout(requireActivity(), hourOfDay, minute, is24HourMode);
        picker.setVibrate(vibrate);
        return new AlertDialog.Builder(requireActivity())
                .setView(picker)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    hourOfDay = picker.getHours();
                    minute = picker.getMinutes();
                    if (onTimeSetListener != null) {
                        onTimeSetListener.onTimeSet(picker, hourOfDay, minute);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
