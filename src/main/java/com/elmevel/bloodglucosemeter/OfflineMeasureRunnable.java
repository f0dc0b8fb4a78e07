/*
 * Stores one offline reading as a MeasureRecord through the BloodGlucoseDao instance for the
 * fragment's activity; the record takes the given timestamp, glucose, level and unit, the fixed
 * values "", 2 and 0, and the offline-measurement label. The save runs on whichever thread runs
 * this.
 */
package com.elmevel.bloodglucosemeter;

import com.elmevel.bloodglucosemeter.measurement.BloodGlucoseDao;
import com.elmevel.bloodglucosemeter.models.MeasureRecord;

final class OfflineMeasureRunnable
        implements Runnable {
	
    final BLESamsung200Fragment fragment;
    private final int glucose;
    private final int level;
    private final int unit;
    private final long timestamp;

    OfflineMeasureRunnable(BLESamsung200Fragment fragment, long timestamp, int glucose, int level, int unit) {
        this.fragment = fragment;
        this.timestamp = timestamp;
        this.glucose = glucose;
        this.level = level;
        this.unit = unit;
    }

    public final void run() {
        BloodGlucoseDao dao = BloodGlucoseDao.getInstance(this.fragment.getActivity());
        MeasureRecord record = new MeasureRecord(this.timestamp, "", 2, this.glucose, this.level, 0, "离线测量", this.unit);
        dao.save(record);
    }
}
