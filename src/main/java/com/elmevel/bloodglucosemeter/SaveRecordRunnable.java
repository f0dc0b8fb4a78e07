/*
 * Task that saves one measurement record to the fragment's data store. Values are taken at
 * construction, so later edits to the form do not change what is written.
 */
package com.elmevel.bloodglucosemeter;

import com.elmevel.bloodglucosemeter.models.MeasureRecord;

final class SaveRecordRunnable implements Runnable {
    
    final RecordFragment fragment;
    
    private final long time;
    private final int mode;
    private final float glucose;
    private final int level;
    private final int mood;
    private final String note;
    private final int unit;
    
    SaveRecordRunnable(RecordFragment fragment, long time, int mode, float glucose, int level, int mood, String note, int unit) {
        this.fragment = fragment;
        this.time = time;
        this.mode = mode;
        this.glucose = glucose;
        this.level = level;
        this.mood = mood;
        this.note = note;
        this.unit = unit;
    }
    
    @Override
    public void run() {
        // The second field is always written as an empty string. Mode, glucose, level, mood, note
        // and unit are passed through unchanged.
        fragment.dataStore.save(new MeasureRecord(time, "", mode, glucose, level, mood, note, unit));
    }
}
