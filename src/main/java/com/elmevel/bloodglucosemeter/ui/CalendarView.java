/*
 * Rebuilds the whole month grid in showMonth whenever the month or the marked dates change. Each
 * day cell carries its Date as tag, and onClick hands that Date to the listener. The grid has
 * seven columns, and blank cells are added before day 1 to line it up under Monday.
 */
package com.elmevel.bloodglucosemeter.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import com.elmevel.bloodglucosemeter.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A month grid, Monday first. Tapping a day reports it to the listener; days given to setDates
 * are marked (activated).
 */
public class CalendarView extends GridLayout implements View.OnClickListener {

    /**
     * Always kept on day 1 of the month. Adding months to a 31st would otherwise clamp, and
     * showMonth reads the weekday of this date.
     */
    private final Calendar month = Calendar.getInstance();
    private DatePickerCallback listener;
    /**
     * yyyy-MM-dd strings. While this is null, no day is marked.
     */
    private List dates;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(7);
        month.set(Calendar.DAY_OF_MONTH, 1);
        showMonth();
    }

    /** The shown month as yyyy-MM. */
    public String getDateString() {
        return new SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(month.getTime());
    }

    public void showPreviousMonth() {
        month.add(Calendar.MONTH, -1);
        showMonth();
    }

    public void showNextMonth() {
        month.add(Calendar.MONTH, 1);
        showMonth();
    }

    public void setOnDatePickedListener(DatePickerCallback listener) {
        this.listener = listener;
    }

    /** Marks the days given as yyyy-MM-dd strings. */
    public void setDates(List dates) {
        this.dates = dates;
        showMonth();
    }

    private void showMonth() {
        // Without clearing, every rebuild would append a further month of cells.
        removeAllViews();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Calendar day = (Calendar) month.clone();
        // Number of blank cells before the 1st. A month starting on Wednesday (4) gets (4+5)%7 =
        // 2, and one starting on Sunday (1) gets 6.
        int blanks = (day.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        for (int i = 0; i < blanks; i++) {
            addView(new TextView(getContext()), cellParams());
        }
        // The real length of the shown month, so 28 or 29 for February.
        int days = day.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int d = 1; d <= days; d++) {
            day.set(Calendar.DAY_OF_MONTH, d);
            TextView cell = new TextView(getContext());
            cell.setText(String.valueOf(d));
            cell.setGravity(Gravity.CENTER);
            cell.setBackgroundResource(R.drawable.calendar_day);
            // getTime returns a new Date on each call, so every cell keeps its own day. The time
            // of day is the time at which month was created.
            cell.setTag(day.getTime());
            // Matching is by string, so the given dates must use the same yyyy-MM-dd form in the
            // default locale.
            cell.setActivated(dates != null && dates.contains(format.format(day.getTime())));
            cell.setOnClickListener(this);
            addView(cell, cellParams());
        }
    }

    private LayoutParams cellParams() {
        // Weight 1 in both directions makes the columns and rows share the grid's space equally.
        return new LayoutParams(spec(UNDEFINED, 1f), spec(UNDEFINED, 1f));
    }

    @Override
    public void onClick(View v) {
        // Without a listener, taps are ignored. Blank cells have no click listener at all.
        if (listener != null) {
            listener.onDatePicked((Date) v.getTag());
        }
    }
}
