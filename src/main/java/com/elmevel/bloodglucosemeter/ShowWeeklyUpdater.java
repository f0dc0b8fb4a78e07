/*
 * Draws the weekly chart on the UI thread from the loaded records and the largest value.
 */
package com.elmevel.bloodglucosemeter;

import java.util.List;

final class ShowWeeklyUpdater implements Runnable {
    
    final ShowWeeklyLoader task;
    
    private final List records;
    private final float maxValue;
    
    ShowWeeklyUpdater(ShowWeeklyLoader task, List records, float maxValue) {
        this.task = task;
        this.records = records;
        this.maxValue = maxValue;
    }
    
    @Override
    public void run() {

        int count = records.size();
        // The range never drops below 10; a maximum of 11.1 gives (int) 12.1, which is 12.
        int range = (int) (maxValue > 10 ? maxValue + 1 : 10);
        ShowFragment.drawChart(task.fragment, count, range, records);
    }
}
