/*
 * Date picker callback for AddRecordFragment: mode 0 stores the chosen date as the leave date and
 * any other mode as the sick date. Each branch saves the string from formatDate and shows it
 * through formatSickDate in the matching text view. It then calls validateDates(false), so the
 * dates are checked after every change.
 */
package app.rensatec;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

public final class DateSetListener implements DatePickerDialog.OnDateSetListener {
    public final int mode;
    public final AddRecordFragment fragment;

    public DateSetListener(AddRecordFragment addRecordFragment, int i) {
        this.mode = i;
        this.fragment = addRecordFragment;
    }

    @Override // android.app.DatePickerDialog.OnDateSetListener
    public final void onDateSet(DatePicker datePicker, int i, int i2, int i3) {
        switch (mode) {
            case 0:
                AddRecordFragment addRecordFragment = this.fragment;
                addRecordFragment.getClass();
                // DatePicker gives the month zero-based, so January arrives as 0, and it is passed
                // to formatDate unchanged.
                addRecordFragment.leaveDateString = AddRecordFragment.formatDate(i, i2, i3);
                AddRecordFragment addRecordFragment2 = this.fragment;
                String str = addRecordFragment2.leaveDateString;
                addRecordFragment2.getClass();
                addRecordFragment2.leaveDateTextView.setText(addRecordFragment2.formatSickDate(str));
                // Validation runs after both the stored string and the text view are updated, so
                // it sees the new value.
                this.fragment.validateDates(false);
                return;
            default:
                AddRecordFragment addRecordFragment3 = this.fragment;
                addRecordFragment3.getClass();
                addRecordFragment3.sickDateString = AddRecordFragment.formatDate(i, i2, i3);
                AddRecordFragment addRecordFragment4 = this.fragment;
                String str2 = addRecordFragment4.sickDateString;
                addRecordFragment4.getClass();
                addRecordFragment4.sickDateTextView.setText(addRecordFragment4.formatSickDate(str2));
                this.fragment.validateDates(false);
                return;
        }
    }
}
