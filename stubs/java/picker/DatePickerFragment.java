// Stand-in for a library date picker dialog (its done-button listener is merged into
// app.background.ClickHandler kind 6; nothing in the app makes one): the picked date, kept in a
// calendar that syncCalendar brings up to date, handed to the target fragment.
package picker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public abstract class DatePickerFragment extends DialogFragment {
    public final Calendar calendar = Calendar.getInstance();

    /** Copies the picker's current year, month and day into the calendar. */
    public abstract void syncCalendar();
}
