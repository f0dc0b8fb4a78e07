package com.elmevel.bloodglucosemeter;

import android.widget.RadioGroup;

final class ShowTypeChangeListener implements RadioGroup.OnCheckedChangeListener {
    
    final ShowFragment fragment;
    
    ShowTypeChangeListener(ShowFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        switch (checkedId) {
            case R.id.radio_by_day:
                fragment.showByDay();
                break;
            case R.id.radio_by_week:
                fragment.showByWeek();
                break;
            case R.id.radio_by_month:
                fragment.showByMonth();
                break;
        }
    }
}
