// Stand-in bridge to MaterialCalendar's package-private toggleVisibleSelector (its selector toggle
// listener is merged into the app's ClickHandler kind 18): same package, so it can hand the call on.
package com.google.android.material.datepicker;

public final class MaterialCalendarAccess {
    private MaterialCalendarAccess() {}

    public static void toggleVisibleSelector(MaterialCalendar<?> calendar) {
        calendar.toggleVisibleSelector();
    }
}
