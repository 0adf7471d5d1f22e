// Stand-in for the date-set listener of a library date picker (see DatePickerFragment).
package picker;

public interface DateSetListener {
    void onDateSet(DatePickerFragment picker, int year, int month, int dayOfMonth);
}
