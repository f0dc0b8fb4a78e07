/*
 * Covers the record tab's save path. A reading from the meter or typed by hand, the measure type,
 * the feeling radio and the note are written as one MeasureRecord. Glucose is stored in mg/dl with
 * a level from BleFormatter, and the manual entry is remembered in SettingsStore. Tests fill the
 * form through save and read back through today, which waits for the background thread first.
 * Empty input, comma-decimal locales and suffix matching of the type text are checked as edge
 * cases.
 */
package com.elmevel.bloodglucosemeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elmevel.bloodglucosemeter.measurement.BloodGlucoseDao;
import com.elmevel.bloodglucosemeter.models.MeasureRecord;
import com.elmevel.bloodglucosemeter.util.BleFormatter;
import com.elmevel.standin.MeterStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class RecordFragmentTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        Host.reset();
    }

    /**
     * Drains the background executor first because saving is queued there; listing straight away
     * could miss the newest record.
     */
    private List today() throws Exception {
        Host.drain();
        return BloodGlucoseDao.getInstance(activity).listByDay("time ASC", System.currentTimeMillis());
    }

    /**
     * Fills the type, feeling and note fields, then presses save; the caller or the meter sets the
     * value field.
     */
    private void save(String type, int feelId, String memo) {
        ((TextView) activity.findViewById(R.id.measure_type)).setText(type);
        ((RadioGroup) activity.findViewById(R.id.satiety_group)).check(feelId);
        ((EditText) activity.findViewById(R.id.note_input)).setText(memo);
        activity.findViewById(R.id.save_btn).performClick();
    }

    @Test
    public void readingFromTheMeterIsSavedInMgPerDl() throws Exception {
        MeterStandIn meter = new MeterStandIn();
        meter.nextReading = 1500;
        activity = Host.startMain();
        meter.advertise();
        Host.until(() -> ShadowToast.showedToast("蓝牙连接成功"));
        activity.findViewById(R.id.btn_measure).performClick();
        final EditText value = (EditText) activity.findViewById(R.id.value_input);
        // 1500 tenths shows as 150 mg/dl, in a field that stays read-only while the meter supplies
        // the value.
        Host.until(() -> "150".equals(value.getText().toString()));
        assertFalse(value.isEnabled());
        assertTrue(((TextView) activity.findViewById(R.id.unit_label)).getText().toString().contains("mg/dl"));
        save("餐后", R.id.rb_feel_dizzy, "after lunch");
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // A successful save clears the value field.
        assertEquals("", value.getText().toString());
        MeasureRecord record = (MeasureRecord) today().get(0);
        assertEquals(150f, record.glucose, 0);
        // mode is the measure type index, 1 for 餐后. 150 mg/dl is about 8.3 mmol/l, above the 7.8
        // after-meal limit, so level is 1; the dizzy radio maps to mood 2.
        assertEquals(1, record.mode);
        assertEquals(1, record.level);
        assertEquals(2, record.mood);
        assertEquals("after lunch", record.note);

        // a meter set to mmol/l, on a phone whose locale writes a decimal comma
        Locale locale = Locale.getDefault();
        // The locale is restored in finally so later tests keep the default.
        Locale.setDefault(Locale.GERMANY);
        try {
            meter.nextReading = 0x8000 | 1234;
            activity.findViewById(R.id.btn_measure).performClick();
            // Only non-empty text is awaited, since the shown text depends on the locale's decimal
            // sign.
            Host.until(() -> !value.getText().toString().isEmpty());
            save("餐后", R.id.rb_feel_dizzy, "");
        } finally {
            Locale.setDefault(locale);
        }
        // 6.8 mmol/l is stored as 6.8 × 18 = 122.4 mg/dl, so the comma-written value was parsed as
        // 6.8.
        assertEquals(122.4f, ((MeasureRecord) today().get(1)).glucose, 0.01f);
    }

    @Test
    public void typedReadingInManualModeIsConvertedAndTheEntryRemembered() throws Exception {
        activity = Host.startManual();
        // Mode 2 is what the start without Bluetooth LE sets.
        assertEquals(2, DeviceMode.mode);
        EditText value = (EditText) activity.findViewById(R.id.value_input);
        assertTrue(value.isEnabled());
        value.setText("6.5");
        save("其他", R.id.rb_feel_sweaty, "memo");
        MeasureRecord record = (MeasureRecord) today().get(0);
        // 6.5 mmol/l typed by hand is stored as 6.5 × 18 = 117 mg/dl. That lies inside the 3.9 to
        // 11.1 range of type 2, so level is 0; the sweaty radio maps to mood 5.
        assertEquals(117f, record.glucose, 0.01);
        assertEquals(2, record.mode);
        assertEquals(0, record.level);
        assertEquals(5, record.mood);
        SettingsStore settings = SettingsStore.getInstance(RuntimeEnvironment.getApplication());
        // The type, feeling and note of this entry are kept in SettingsStore.
        assertEquals(2, settings.getMeasureMode());
        assertEquals(R.id.rb_feel_sweaty, settings.getFeel());
        assertEquals("memo", settings.getMemo());
    }

    @Test
    public void emptyValueOrTypeStoresNothing() throws Exception {
        activity = Host.startManual();
        // With no value, and then with a value but an empty type, save refuses with the same toast
        // and stores nothing.
        save("餐前", R.id.rb_feel_normal, "");
        assertEquals("请选择测量类型并输入血糖值", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.value_input)).setText("5.0");
        save("", R.id.rb_feel_normal, "");
        assertEquals("请选择测量类型并输入血糖值", ShadowToast.getTextOfLatestToast());
        assertTrue(today().isEmpty());
    }

    @Test
    public void levelFollowsTheNormalRangeOfEachMeasureType() {
        // before meal 3.9-6.1, after meal 3.9-7.8, other 3.9-11.1 mmol/l
        assertEquals(0, BleFormatter.getLevel(0, 6.1f, 1));
        assertEquals(1, BleFormatter.getLevel(0, 6.2f, 1));
        assertEquals(0, BleFormatter.getLevel(1, 7.8f, 1));
        assertEquals(1, BleFormatter.getLevel(1, 7.9f, 1));
        assertEquals(0, BleFormatter.getLevel(2, 11.1f, 1));
        assertEquals(1, BleFormatter.getLevel(2, 11.2f, 1));
        assertEquals(1, BleFormatter.getLevel(2, 3.8f, 1));
        // unit 0 is mg/dl: 72 is 4.0 mmol/l, 70 is 3.9, 60 below the range
        assertEquals(0, BleFormatter.getLevel(0, 72, 0));
        assertEquals(1, BleFormatter.getLevel(0, 60, 0));
        // 120 mg/dl is about 6.7 mmol/l, above the 6.1 before-meal limit.
        assertEquals(1, BleFormatter.getLevel(0, 120, 0));
    }

    @Test
    public void typeTextMatchesTheEndOfEachDietString() throws Exception {
        activity = Host.startManual();
        ((EditText) activity.findViewById(R.id.value_input)).setText("5.0");
        // Text matching the end of 餐前 gives type 0 and text matching 餐后 gives 1; text matching
        // neither falls back to 0.
        save("前", R.id.rb_feel_normal, "");
        ((EditText) activity.findViewById(R.id.value_input)).setText("5.0");
        save("后", R.id.rb_feel_normal, "");
        ((EditText) activity.findViewById(R.id.value_input)).setText("5.0");
        save("unknown", R.id.rb_feel_normal, "");
        activity.findViewById(R.id.measure_type_layout).performClick();
        // Picking item 1 in the type list writes 餐后 into the type field.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        assertEquals("餐后", ((TextView) activity.findViewById(R.id.measure_type)).getText().toString());
        List records = today();
        // Records are read in time order, so the indexes follow the order of the three saves.
        assertEquals(0, ((MeasureRecord) records.get(0)).mode);
        assertEquals(1, ((MeasureRecord) records.get(1)).mode);
        assertEquals(0, ((MeasureRecord) records.get(2)).mode);
    }
}
