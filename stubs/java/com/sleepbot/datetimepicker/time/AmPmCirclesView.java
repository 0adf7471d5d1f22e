// Stand-in for the flavienlaurent time picker's AmPmCirclesView (com.sleepbot.datetimepicker.time;
// see RadialPickerLayout): which of the AM/PM circles shows pressed.
package com.sleepbot.datetimepicker.time;

import android.content.Context;
import android.view.View;

public class AmPmCirclesView extends View {
    private int amOrPmPressed = -1;

    public AmPmCirclesView(Context context) {
        super(context);
    }

    public void setAmOrPmPressed(int amOrPmPressed) {
        this.amOrPmPressed = amOrPmPressed;
    }
}
