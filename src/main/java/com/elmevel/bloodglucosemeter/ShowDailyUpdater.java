/*
 * Draws the daily chart on the UI thread from the loaded records and the largest value.
 */
package com.elmevel.bloodglucosemeter;

import java.util.List;

final class ShowDailyUpdater implements Runnable {
    
    final ShowDailyLoader task;
    
    private final List records;
    private final float maxValue;
    
    ShowDailyUpdater(ShowDailyLoader task, List records, float maxValue) {
        this.task = task;
        this.records = records;
        this.maxValue = maxValue;
    }
    
    @Override
    public void run() {

        int count = records.size();
        // The axis range is at least 10; above that it is the maximum plus one, truncated: 12.3
        // gives 13, and exactly 10.0 gives 10.
        int range = (int) (maxValue > 10 ? maxValue + 1 : 10);
        ShowFragment.drawChart(task.fragment, count, range, records);
    }
}
