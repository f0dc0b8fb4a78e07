package com.elmevel.bloodglucosemeter;

import com.elmevel.bloodglucosemeter.measurement.BloodGlucoseDao;
import com.elmevel.bloodglucosemeter.models.MeasureRecord;

final class OfflineMeasureRunnable2 implements Runnable {
    
    final BLEGoogleFragment fragment;
    
    private final long time;
    private final int value;
    private final int meal;
    private final int unit;
    
    OfflineMeasureRunnable2(BLEGoogleFragment fragment, long time, int value, int meal, int unit) {
        this.fragment = fragment;
        this.time = time;
        this.value = value;
        this.meal = meal;
        this.unit = unit;
    }
    
    @Override
    public void run() {

        BloodGlucoseDao.getInstance(fragment.getActivity()).save(new MeasureRecord(time, "", 2, value, meal, 0, "离线测量", unit));
    }
}
