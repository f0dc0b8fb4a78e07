package com.elmevel.bloodglucosemeter.models;

/**
 * One glucose reading. glucose is in the unit given by unit (0 mg/dl, otherwise mmol/l); level
 * holds the level (0 normal, 1 out of range) and mood the feel code 0 to 5. A record made with the
 * no-argument constructor stands for a day without a reading.
 */
public class MeasureRecord {
    public long time;
    public String name;
    public int mode;
    public float glucose;
    public int level;
    public int mood;
    public String note;
    public int unit;

    public MeasureRecord() {
    }

    public MeasureRecord(long time, String name, int mode, float glucose, int level, int mood, String note, int unit) {
        this.time = time;
        this.name = name;
        this.mode = mode;
        this.glucose = glucose;
        this.level = level;
        this.mood = mood;
        this.note = note;
        this.unit = unit;
    }
}
