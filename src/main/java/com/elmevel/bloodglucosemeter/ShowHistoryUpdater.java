/*
 * Marks the loaded dates on the fragment's calendar; it must run on the UI thread because it
 * touches a view.
 */
package com.elmevel.bloodglucosemeter;

import java.util.List;

final class ShowHistoryUpdater implements Runnable {
    
    final ShowHistoryLoader task;
    
    private final List dates;
    
    ShowHistoryUpdater(ShowHistoryLoader task, List dates) {
        this.task = task;
        this.dates = dates;
    }
    
    @Override
    public void run() {
        task.fragment.calendarView.setDates(dates);
    }
}
