/*
 * Receives the Date of the day cell that was tapped in CalendarView.
 */
package com.elmevel.bloodglucosemeter.ui;

import java.util.Date;

public interface DatePickerCallback {
    void onDatePicked(Date date);
}
