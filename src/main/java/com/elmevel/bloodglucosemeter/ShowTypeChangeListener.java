/*
 * Reloads the chart when the range selection changes: seven days, week or month, each through its
 * ShowFragment loader.
 */
package com.elmevel.bloodglucosemeter;

import android.widget.RadioGroup;

final class ShowTypeChangeListener implements RadioGroup.OnCheckedChangeListener {
    
    final ShowFragment fragment;
    
    ShowTypeChangeListener(ShowFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Any other checked id, including -1 when the selection is cleared, does nothing.
        switch (checkedId) {
            case R.id.show_sevenday:
                ShowFragment.loadSevenDayRecords(fragment);
                break;
            case R.id.show_week:
                ShowFragment.loadWeekRecords(fragment);
                break;
            case R.id.show_month:
                ShowFragment.loadMonthRecords(fragment);
                break;
        }
    }
}
