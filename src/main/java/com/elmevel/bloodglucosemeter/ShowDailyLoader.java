/*
 * Background task for the daily chart. It reads the reference day's records in ascending time
 * order, arranges them through ShowFragment, caches the result on the fragment, and finds the
 * largest value in the current display unit. It then posts a ShowDailyUpdater to the UI thread to
 * draw the chart.
 */
package com.elmevel.bloodglucosemeter;

import android.app.Activity;

import com.elmevel.bloodglucosemeter.models.MeasureRecord;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

final class ShowDailyLoader implements Runnable {
    
    final ShowFragment fragment;
    
    ShowDailyLoader(ShowFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void run() {

        final int unit = SettingsStore.getInstance(fragment.activityContext).getUnit();
        List records = ShowFragment.arrangeRecords(fragment, fragment.dataStore.listByDay("time ASC", fragment.lastUpdateTime), fragment.lastUpdateTime);
        // The cache is set even when the activity is gone and nothing is drawn.
        fragment.cachedRecords = records;
        DecimalFormat oneDigit = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
        // Starting at 0 leaves the maximum at 0 for an empty list.
        float maxValue = 0;
        for (MeasureRecord record : (List<MeasureRecord>) records) {
            // unit 0 is mg/dl; otherwise the value is converted to mmol/l
            float value = unit == 0 ? record.glucose : Float.parseFloat(oneDigit.format(record.glucose / 18.0F));
            if (value > maxValue) {
                maxValue = value;
            }
        }
        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new ShowDailyUpdater(this, records, maxValue));
        }
    }
}
