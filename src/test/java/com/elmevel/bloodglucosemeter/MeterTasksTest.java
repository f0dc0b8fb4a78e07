/*
 * Runs the same connect, measure, sync and firmware-update scenarios once for each meter fragment
 * MainActivity can pick, by forcing the SDK level it sees at start-up. Each test arranges the
 * meter's records, readings or firmware and the server's published image. It then calls connect to
 * start the activity and wait for the connected toast. Afterwards it inspects the frames the meter
 * received, the UI, the database or the written firmware. The last two tests gather uncaught
 * exceptions from the firmware-check threads to show a check ends without throwing when the
 * version is empty or the screen is gone.
 */
package com.elmevel.bloodglucosemeter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.os.Build;
import android.widget.Button;
import android.widget.TextView;

import com.elmevel.bloodglucosemeter.measurement.BloodGlucoseDao;
import com.elmevel.bloodglucosemeter.models.MeasureRecord;
import com.elmevel.standin.MeterStandIn;
import com.elmevel.standin.ServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/** The four meter tasks, for each meter fragment as MainActivity picks it by API level. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class MeterTasksTest {

    /**
     * Each row pairs an SDK level with the fragment class MainActivity is expected to create at
     * that level.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "API {0}")
    public static Collection<Object[]> levels() {
        return Arrays.asList(new Object[][]{{35, BLEGoogleFragment.class}, {17, BLESamsung200Fragment.class},
                {16, BLESamsung100Fragment.class}});
    }

    private final int apiLevel;
    private final Class<?> fragmentClass;
    private MeterStandIn meter;
    private ServerStandIn server;
    private MainActivity activity;

    public MeterTasksTest(int apiLevel, Class<?> fragmentClass) {
        this.apiLevel = apiLevel;
        this.fragmentClass = fragmentClass;
    }

    @Before
    public void setUp() throws Exception {
        Host.reset();
        server = new ServerStandIn();
        meter = new MeterStandIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts MainActivity on the API level, then lets the meter connect. */
    private void connect() throws Exception {
        // SDK_INT is overridden only while the activity starts, so apiLevel chooses the fragment.
        // The finally restores it even if start-up throws, keeping later code on the real level.
        int real = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", apiLevel);
        try {
            activity = Host.startMain();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", real);
        }
        // Fails early if the level did not select the expected fragment.
        assertEquals(fragmentClass, activity.deviceFragment.getClass());
        meter.advertise();
        Host.until(() -> ShadowToast.showedToast("蓝牙连接成功"));
    }

    private String syncText() {
        return ((Button) activity.findViewById(R.id.btn_sync)).getText().toString();
    }

    @Test
    public void connectRunsTheHandshakeChainAndReportsTheCount() throws Exception {
        meter.records.add(new int[]{26, 12, 1, 8, 30, 1000});
        connect();
        Host.until(() -> "同步(1)".equals(syncText()));
        // handshake, device id, time sync, count; the handshake's checksum is 4 + 0 + 0x55
        assertArrayEquals(new byte[]{(byte) 0xff, (byte) 0xfe, 4, 0x59, 0, 0x55}, meter.received.get(0));
        // Frame 2 is the time sync, command 2, with the two-digit year at byte 5 and the month at
        // byte 6. Calendar months start at 0, so December gives 11 + 1 = 12, and 2026 gives 26.
        assertEquals(2, meter.received.get(2)[4]);
        Calendar now = Calendar.getInstance();
        assertEquals(now.get(Calendar.YEAR) % 100, meter.received.get(2)[5]);
        assertEquals(now.get(Calendar.MONTH) + 1, meter.received.get(2)[6]);
    }

    @Test
    public void measurementSendsTheReadingToTheRecordTab() throws Exception {
        // Readings are in tenths: 1234 is shown as 123 in mg/dl.
        meter.nextReading = 1234;
        connect();
        activity.findViewById(R.id.btn_measure).performClick();
        final TextView value = (TextView) activity.findViewById(R.id.value_input);
        Host.until(() -> "123".equals(value.getText().toString()));
        // The 0x8000 bit marks an mmol/l reading; the same 1234 then shows as 6.8.
        meter.nextReading = 0x8000 | 1234;
        activity.findViewById(R.id.btn_measure).performClick();
        Host.until(() -> "6.8".equals(value.getText().toString()));
    }

    @Test
    public void syncStoresTheRecordsAndClearsTheMeter() throws Exception {
        // Each record is year, month, day, hour, minute and reading in tenths, here 2026-11-30
        // 07:05 with 123.4.
        meter.records.add(new int[]{26, 11, 30, 7, 5, 1234});
        meter.records.add(new int[]{26, 11, 30, 21, 45, 995});
        connect();
        Host.until(() -> "同步(2)".equals(syncText()));
        activity.findViewById(R.id.btn_sync).performClick();
        Host.until(() -> "同步(0)".equals(syncText()) && ShadowToast.showedToast("上传离线数据完成"));
        Calendar day = Calendar.getInstance();
        day.set(2026, Calendar.NOVEMBER, 30, 7, 5, 0);
        day.set(Calendar.MILLISECOND, 0);
        // Records are stored in the background, so the test polls the day of the first record
        // until both rows exist.
        Host.until(() -> BloodGlucoseDao.getInstance(activity).listByDay("time ASC", day.getTimeInMillis()).size() == 2);
        List records = BloodGlucoseDao.getInstance(activity).listByDay("time ASC", day.getTimeInMillis());
        MeasureRecord first = (MeasureRecord) records.get(0);
        assertEquals(day.getTimeInMillis(), first.time);
        // 1234 becomes 123 and 995 becomes 100, so tenths are rounded, not truncated.
        assertEquals(123f, first.glucose, 0);
        assertEquals(100f, ((MeasureRecord) records.get(1)).glucose, 0);
        assertEquals("离线测量", first.note);
        // A finished sync also empties the meter.
        assertTrue(meter.records.isEmpty());
    }

    @Test
    public void newerFirmwareIsOfferedAndWrittenToTheMeter() throws Exception {
        // Bytes 0 to 39, so a misplaced or missing chunk shows up in the comparison.
        byte[] image = new byte[40];
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) i;
        }
        // Version 4 is published so the check finds a newer image and offers it in the OTA dialog.
        server.publishFirmware("Elmevel", "BG100", 4, "bg100-4.bin", image);
        connect();
        Host.until(() -> activity.getFragmentManager().findFragmentByTag("OtaAlertDialogFragment") != null);
        AlertDialogFragment alert = (AlertDialogFragment) activity.getFragmentManager().findFragmentByTag("OtaAlertDialogFragment");
        alert.getDialog().findViewById(R.id.btn_submit).performClick();
        // The progress dialog is read from the fragment's private field after submit. The wait
        // ends only when every byte has arrived and that dialog is closed.
        ProgressDialog otaDialog = ReflectionHelpers.getField(activity.deviceFragment, "otaDialog");
        Host.until(() -> meter.otaWritten.size() == image.length && !otaDialog.isShowing());
        assertArrayEquals(image, meter.otaWritten.toByteArray());
    }

    /** Connects, runs whileChecking, waits for the firmware check and returns what it threw. */
    private String firmwareCheckCrashes(Runnable whileChecking) throws Exception {
        List<Throwable> crashes = new ArrayList<Throwable>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Uncaught exceptions from any thread are collected in crashes; the previous handler is
        // restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        // checks left over from earlier tests may wait on a server that has stopped
        Set<Thread> earlier = Thread.getAllStackTraces().keySet();
        try {
            connect();
            whileChecking.run();
            // Only check threads started after the snapshot are joined. join has no timeout, so a
            // check that never ends blocks the test.
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (!earlier.contains(thread) && (thread instanceof OtaCheckThread
                        || thread instanceof OtaVersionCheckThread || thread instanceof FirmwareCheckThread)) {
                    thread.join();
                }
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // Gives "[]" when nothing was thrown.
        return crashes.toString();
    }

    @Test
    public void emptyFirmwareVersionEndsTheCheckQuietly() throws Exception {
        server.publishFirmware("Elmevel", "BG100", 4, "bg100-4.bin", new byte[4]);
        // The meter reports an empty firmware version; the check must stop without throwing.
        meter.firmware = "";
        assertEquals("[]", firmwareCheckCrashes(() -> { }));
    }

    @Test
    public void firmwareCheckEndsQuietlyOnceTheScreenHasClosed() throws Exception {
        server.publishFirmware("Elmevel", "BG100", 4, "bg100-4.bin", new byte[4]);
        // The latch holds back the server's answer while the test destroys the activity, then
        // releases it so the check resumes after the screen is gone.
        server.hold = new CountDownLatch(1);
        assertEquals("[]", firmwareCheckCrashes(() -> {
            Host.controller.destroy();
            server.hold.countDown();
        }));
    }
}
