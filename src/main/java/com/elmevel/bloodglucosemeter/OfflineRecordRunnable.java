/*
 * Saves one reading as a MeasureRecord through the BloodGlucoseDao singleton, with the fragment's
 * activity as context. The name is empty, mode is 2, mood is 0 and the note is a fixed text.
 */
package com.elmevel.bloodglucosemeter;

import com.elmevel.ble.sdk.google.BLEBaseFragment;
import com.elmevel.bloodglucosemeter.measurement.BloodGlucoseDao;
import com.elmevel.bloodglucosemeter.models.MeasureRecord;

final class OfflineRecordRunnable implements Runnable {
    
    final BLEBaseFragment fragment;
    
    private final long time;
    private final int value;
    private final int level;
    private final int unit;
    
    OfflineRecordRunnable(BLEBaseFragment fragment, long time, int value, int level, int unit) {
        this.fragment = fragment;
        this.time = time;
        this.value = value;
        this.level = level;
        this.unit = unit;
    }
    
    @Override
    public void run() {

        // save converts any unit other than 0, so value 6 with unit 1 is stored as 108 with unit
        // 0. level is written to the meal column.
        BloodGlucoseDao.getInstance(fragment.getActivity()).save(new MeasureRecord(time, "", 2, value, level, 0, "离线测量", unit));
    }
}
