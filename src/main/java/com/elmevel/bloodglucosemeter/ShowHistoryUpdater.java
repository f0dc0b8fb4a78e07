package com.elmevel.bloodglucosemeter;

import java.util.List;

final class ShowHistoryUpdater implements Runnable {
    
    final ShowHistoryLoader task;
    
    private final List records;
    
    ShowHistoryUpdater(ShowHistoryLoader task, List records) {
        this.task = task;
        this.records = records;
    }
    
    @Override
    public void run() {
        task.fragment.calendarView.setDates(records);
    }
}
