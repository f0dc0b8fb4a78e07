/*
 * UI-thread step after ShowLoadRunnable: installs the loaded records in the list, scrolls to the
 * top, then reloads the chart for the selected range.
 */
package com.elmevel.bloodglucosemeter;

import com.elmevel.bloodglucosemeter.util.BleFormatter;

import java.util.List;

final class ShowRefreshRunnable implements Runnable {
    
    final ShowLoadRunnable task;
    
    private final List records;
    
    ShowRefreshRunnable(ShowLoadRunnable task, List records) {
        this.task = task;
        this.records = records;
    }
    
    @Override
    public void run() {

        // Assigned before setAdapter, so the adapter's count and rows read the new list.
        task.fragment.displayRecords = records;
        // The second argument is 5 dp converted to pixels for this display.
        task.fragment.recordList.setAdapter(task.fragment.recordAdapter, BleFormatter.dpToPx(task.fragment.activityContext, 5));
        task.fragment.scrollView.scrollTo(0, 0);
        // Skipped until both the range group and the store exist.
        if (task.fragment.rangeGroup != null && task.fragment.dataStore != null) {
            // Unmatched ids, including no selection, load no chart.
            switch (task.fragment.rangeGroup.getCheckedRadioButtonId()) {
                case R.id.show_sevenday:
                    ShowFragment.loadSevenDayRecords(task.fragment);
                    break;
                case R.id.show_week:
                    ShowFragment.loadWeekRecords(task.fragment);
                    break;
                case R.id.show_month:
                    ShowFragment.loadMonthRecords(task.fragment);
                    break;
            }
        }
    }
}
