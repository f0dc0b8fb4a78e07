package com.elmevel.bloodglucosemeter;

import com.elmevel.bloodglucosemeter.measurement.BloodGlucoseDao;
import com.elmevel.bloodglucosemeter.models.MeasureRecord;

final class OfflineMeasureRunnable
        implements Runnable {
	
    final BLESamsung200Fragment fragment;
    private final int glucose;
    private final int measureMode;
    private final int feel;
    private final long timestamp;

    OfflineMeasureRunnable(BLESamsung200Fragment paramBLESamsung200Fragment, long paramLong, int paramInt1, int paramInt2, int paramInt3) {
        this.fragment = paramBLESamsung200Fragment;
        this.timestamp = paramLong;
        this.glucose = paramInt1;
        this.measureMode = paramInt2;
        this.feel = paramInt3;
    }

    public final void run() {
        BloodGlucoseDao localBloodGlucoseDao = BloodGlucoseDao.getInstance(this.fragment.getActivity());
        MeasureRecord localMeasureRecord = new MeasureRecord(this.timestamp, "", 2, this.glucose, this.measureMode, 0, "离线测量", this.feel);
        localBloodGlucoseDao.save(localMeasureRecord);
    }
}
