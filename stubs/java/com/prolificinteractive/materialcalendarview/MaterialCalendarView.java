// Stand-in for material-calendarview's MaterialCalendarView (the served 1.4.3 needs the old
// support library; the 2.x API the app calls isn't served). Only the members the app calls: a
// month grid of day labels, Monday first, that shows the current month; a selected day; decorators
// whose spans colour the day labels; a day tap selects it and tells the OnDateSelectedListener;
// turning to another month tells the OnMonthChangedListener, and so does a new range that puts the
// month shown on another page, as the real widget's pager reports its page; days outside the minimum
// and maximum dates can't be picked. The top bar flag is kept (this grid has no top bar).
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MaterialCalendarView extends LinearLayout {
    private final List<DayViewDecorator> decorators = new ArrayList<>();
    private CalendarDay current = CalendarDay.today();
    private CalendarDay selected;
    private CalendarDay minimum;
    private CalendarDay maximum;
    private boolean topbarVisible = true;
    private OnDateSelectedListener dateListener;
    private OnMonthChangedListener monthListener;

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        build();
    }

    public void setSelectedDate(CalendarDay day) {
        selected = day;
        build();
    }

    public CalendarDay getSelectedDate() {
        return selected;
    }

    public void setCurrentDate(CalendarDay day) {
        boolean turned = day.getYear() != current.getYear() || day.getMonth() != current.getMonth();
        current = day;
        build();
        if (turned && monthListener != null) monthListener.onMonthChanged(this, CalendarDay.from(day.getYear(), day.getMonth(), 1));
    }

    public CalendarDay getCurrentDate() {
        return current;
    }

    public void setTopbarVisible(boolean visible) {
        topbarVisible = visible;
    }

    public void setOnDateChangedListener(OnDateSelectedListener listener) {
        dateListener = listener;
    }

    public void setOnMonthChangedListener(OnMonthChangedListener listener) {
        monthListener = listener;
    }

    public void addDecorator(DayViewDecorator decorator) {
        decorators.add(decorator);
        build();
    }

    public State state() {
        return new State();
    }

    /** The calendar's range, changed through edit().setMinimumDate/setMaximumDate().commit(). */
    public class State {
        public StateBuilder edit() {
            return new StateBuilder();
        }
    }

    public class StateBuilder {
        private CalendarDay min = minimum;
        private CalendarDay max = maximum;

        public StateBuilder setMinimumDate(CalendarDay day) {
            min = day;
            return this;
        }

        public StateBuilder setMaximumDate(CalendarDay day) {
            max = day;
            return this;
        }

        public void commit() {
            int before = page(current);
            minimum = min;
            maximum = max;
            build();
            if (page(current) != before && monthListener != null) monthListener.onMonthChanged(MaterialCalendarView.this, CalendarDay.from(current.getYear(), current.getMonth(), 1));
        }
    }

    /** The pager's page of a month: months since the range's first (by default 200 years back). */
    private int page(CalendarDay day) {
        CalendarDay first = minimum != null ? minimum : CalendarDay.from(CalendarDay.today().getYear() - 200, CalendarDay.today().getMonth(), 1);
        return (day.getYear() - first.getYear()) * 12 + day.getMonth() - first.getMonth();
    }

    private boolean inRange(CalendarDay day) {
        return (minimum == null || day.key() >= minimum.key()) && (maximum == null || day.key() <= maximum.key());
    }

    /** Lays out the current month: a row of weekday initials, then a row a week. */
    private void build() {
        removeAllViews();
        Calendar month = Calendar.getInstance();
        month.clear();
        month.set(current.getYear(), current.getMonth(), 1);
        int lead = (month.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        LinearLayout row = newRow();
        for (String name : new String[]{"M", "T", "W", "T", "F", "S", "S"}) row.addView(label(name));
        for (int cell = 0; cell < lead + days || cell % 7 != 0; cell++) {
            if (cell % 7 == 0) row = newRow();
            int number = cell - lead + 1;
            if (number < 1 || number > days) {
                row.addView(label(""));
                continue;
            }
            final CalendarDay day = CalendarDay.from(current.getYear(), current.getMonth(), number);
            SpannableString text = new SpannableString(String.valueOf(number));
            for (DayViewDecorator decorator : decorators) {
                if (!decorator.shouldDecorate(day)) continue;
                DayViewFacade facade = new DayViewFacade();
                decorator.decorate(facade);
                for (Object span : facade.spans) text.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            TextView label = label(text);
            label.setTag(day);
            if (day.equals(selected)) label.setBackgroundColor(Color.rgb(0xBB, 0xDE, 0xFB));
            if (inRange(day)) {
                label.setOnClickListener(v -> {
                    setSelectedDate(day);
                    if (dateListener != null) dateListener.onDateSelected(this, day, true);
                });
            } else {
                label.setEnabled(false);
                label.setAlpha(0.4f);
            }
            row.addView(label);
        }
    }

    private LinearLayout newRow() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    private TextView label(CharSequence text) {
        TextView label = new TextView(getContext());
        label.setText(text);
        label.setGravity(Gravity.CENTER);
        label.setPadding(0, 12, 0, 12);
        label.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return label;
    }
}
