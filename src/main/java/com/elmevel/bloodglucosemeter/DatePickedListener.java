/*
 * Handles a date chosen in a picker: shows it as yyyy-MM-dd in the fragment's summary text, stores
 * its epoch milliseconds as the fragment's reference time, then reloads records.
 */
package com.elmevel.bloodglucosemeter;

import com.elmevel.bloodglucosemeter.ui.DatePickerCallback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

final class DatePickedListener implements DatePickerCallback {
    
    final ShowFragment fragment;
    
    DatePickedListener(ShowFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDatePicked(Date date) {

        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String dateString = f.format(date);
        fragment.summaryText.setText(dateString + "");
        // Set before loadRecords, because the shown loaders query by lastUpdateTime.
        fragment.lastUpdateTime = date.getTime();
        fragment.loadRecords();
    }
}
