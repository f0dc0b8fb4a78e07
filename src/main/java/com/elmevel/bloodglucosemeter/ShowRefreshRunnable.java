package com.elmevel.bloodglucosemeter;

import com.elmevel.bloodglucosemeter.util.BleFormatter;

final class ShowRefreshRunnable implements Runnable {
    
    final ShowLoadRunnable task;
    
    ShowRefreshRunnable(ShowLoadRunnable task) {
        this.task = task;
    }
    
    @Override
    public void run() {

        task.fragment.recordList.setItems(task.fragment.recordAdapter, BleFormatter.formatRecent(task.fragment.activityContext, 5));
        task.fragment.scrollView.scrollTo(0, 0);
        if (task.fragment.rangeGroup != null && task.fragment.dataStore != null) {
            switch (task.fragment.rangeGroup.getCheckedRadioButtonId()) {
                case R.id.radio_by_day:
                    task.fragment.showByDay();
                    break;
                case R.id.radio_by_week:
                    task.fragment.showByWeek();
                    break;
                case R.id.radio_by_month:
                    task.fragment.showByMonth();
                    break;
            }
        }
    }
}
