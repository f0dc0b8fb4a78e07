/*
 * Keeps readings in the single SQLite table "records" behind a process-wide singleton. save
 * normalises every reading to unit 0 before it is inserted. The day, week and month methods each
 * build a local start and an exclusive end with startOfDay, then share list, which queries that
 * half-open time range and maps rows back in COLUMNS order. listDates reduces all stored times to
 * distinct local yyyy-MM-dd strings.
 */
package com.elmevel.bloodglucosemeter.measurement;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elmevel.bloodglucosemeter.models.MeasureRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

/**
 * Stores the readings in SQLite, always in mg/dl: a record whose unit is not 0 (mmol/l) is
 * converted on save.
 */
public class BloodGlucoseDao extends SQLiteOpenHelper {

    private static final String TABLE = "records";
    /**
     * This order fixes the cursor indexes that list reads: 0 is time and 7 is unit.
     */
    private static final String[] COLUMNS = {"time", "name", "mode", "glucose", "meal", "mood", "note", "unit"};
    private static BloodGlucoseDao instance;

    private BloodGlucoseDao(Context context) {
        super(context, "bloodglucose.db", null, 1);
    }

    public static synchronized BloodGlucoseDao getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the singleton holds no reference to the calling
            // Activity.
            instance = new BloodGlucoseDao(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The meal column stores MeasureRecord.level, and glucose is REAL so converted values keep
        // their fraction.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER NOT NULL,"
                + " name TEXT, mode INTEGER, glucose REAL, meal INTEGER, mood INTEGER, note TEXT, unit INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized void save(MeasureRecord record) {
        ContentValues values = new ContentValues();
        values.put("time", record.time);
        values.put("name", record.name);
        values.put("mode", record.mode);
        // For example, glucose 5.5 with unit 1 is stored as 99.0. A unit 0 value is stored as
        // given.
        values.put("glucose", record.unit == 0 ? record.glucose : record.glucose * 18f);
        values.put("meal", record.level);
        values.put("mood", record.mood);
        values.put("note", record.note);
        // Always 0, because the glucose value above is already converted.
        values.put("unit", 0);
        getWritableDatabase().insert(TABLE, null, values);
    }

    /** The records of the local day that holds time. */
    public List listByDay(String order, long time) {
        Calendar start = startOfDay(time);
        Calendar end = (Calendar) start.clone();
        // Adding a day gives the next local midnight, and Calendar rolls over month and year ends.
        // The end is exclusive in list.
        end.add(Calendar.DAY_OF_MONTH, 1);
        return list(order, start, end);
    }

    /** The records of the Monday-to-Sunday week that holds time. */
    public List listByWeek(String order, long time) {
        Calendar start = startOfDay(time);
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so (dow+5)%7 counts the days since Monday.
        // Wednesday (4) gives 2 and steps back to Monday, Monday gives 0, and Sunday (1) gives 6.
        start.add(Calendar.DAY_OF_MONTH, -((start.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.DAY_OF_MONTH, 7);
        return list(order, start, end);
    }

    /** The records of the calendar month that holds time. */
    public List listByMonth(String order, long time) {
        Calendar start = startOfDay(time);
        // Time of day is already zeroed, so the range starts at local midnight on the 1st, and the
        // end lands on the 1st of the next month.
        start.set(Calendar.DAY_OF_MONTH, 1);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.MONTH, 1);
        return list(order, start, end);
    }

    /** Each local day with a record, as yyyy-MM-dd, oldest first. */
    public List listDates() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // The rows arrive in ascending time order, and the set keeps that first-seen order while
        // dropping repeated days.
        LinkedHashSet<String> dates = new LinkedHashSet<String>();
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"time"}, null, null, null, null, "time ASC");
        try {
            while (cursor.moveToNext()) {
                dates.add(format.format(new Date(cursor.getLong(0))));
            }
        } finally {
            cursor.close();
        }
        return new ArrayList<String>(dates);
    }

    private static Calendar startOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    private List list(String order, Calendar start, Calendar end) {
        List<MeasureRecord> records = new ArrayList<MeasureRecord>();
        // order is passed straight through as ORDER BY, and null leaves the row order to SQLite.
        Cursor cursor = getReadableDatabase().query(TABLE, COLUMNS, "time >= ? AND time < ?",
                new String[]{String.valueOf(start.getTimeInMillis()), String.valueOf(end.getTimeInMillis())},
                null, null, order);
        try {
            while (cursor.moveToNext()) {
                // Rows written by save come back in mg/dl with unit 0.
                records.add(new MeasureRecord(cursor.getLong(0), cursor.getString(1), cursor.getInt(2),
                        cursor.getFloat(3), cursor.getInt(4), cursor.getInt(5), cursor.getString(6), cursor.getInt(7)));
            }
        } finally {
            cursor.close();
        }
        return records;
    }
}
