/*
 * Drives the BLE meter fragment through its failure and retry cases: a step the meter leaves
 * unanswered, a wrong device id, a corrupted reply, measuring before a connection, a link dropped
 * during sync, and firmware checks that find nothing or fail to download. Each test sets a flag on
 * the meter before advertise so the fault hits the intended step. It then polls with Host.until
 * while the main looper runs. Frames the app sent are read back from meter.received, where byte 4
 * holds the command.
 */
package com.elmevel.bloodglucosemeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.elmevel.standin.MeterStandIn;
import com.elmevel.standin.ServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The error and retry paths of BLEGoogleFragment's tasks. */
@RunWith(RobolectricTestRunner.class)
public class GoogleMeterPathsTest {

    private MeterStandIn meter;
    private ServerStandIn server;
    private MainActivity activity;

    /**
     * Host.reset runs first so singletons and DeviceMode left by an earlier test do not carry into
     * this one.
     */
    @Before
    public void setUp() throws Exception {
        Host.reset();
        server = new ServerStandIn();
        meter = new MeterStandIn();
        activity = Host.startMain();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Assumes the newest dialog is a ProgressDialog; the cast throws if it is another kind.
     */
    private String dialogText() {
        return shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    /**
     * Counts frames whose byte 4 equals command; the byte is sign-extended when compared, so only
     * commands 0 to 127 can ever match.
     */
    private int sent(int command) {
        int count = 0;
        for (byte[] frame : meter.received) {
            count += frame[4] == command ? 1 : 0;
        }
        return count;
    }

    @Test
    public void unansweredStepIsSentAgainAfterTwoSeconds() throws Exception {
        // The meter drops its first incoming frame, so the handshake gets no reply.
        meter.ignoreNext = 1;
        meter.advertise();
        Host.until(() -> sent(0) == 1);
        // Advancing the paused main-looper clock by two seconds lets the delayed resend run;
        // without it the handshake is never repeated and the success toast never appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Host.until(() -> ShadowToast.showedToast("蓝牙连接成功"));
        // The first handshake plus exactly one resend.
        assertEquals(2, sent(0));
    }

    @Test
    public void wrongDeviceIdStopsTheChain() throws Exception {
        // A device id the app rejects; the chain must stop at the device-id step, command 1.
        meter.deviceId = 0xa2;
        meter.advertise();
        Host.until(() -> sent(1) == 1 && "DEVICE ID 错误".equals(dialogText()));
        activity.findViewById(R.id.btn_measure).performClick();
        assertEquals("DEVICE ID 错误", ShadowToast.getTextOfLatestToast());
        // Command 2, the time sync, is never sent once the id is rejected.
        assertEquals(0, sent(2));
    }

    @Test
    public void badChecksumIsAnsweredWithNak() throws Exception {
        // The meter's next reply carries a bad checksum.
        meter.corruptNext = true;
        meter.advertise();
        Host.until(() -> ShadowToast.showedToast("蓝牙连接成功"));
        // Frame 0 is the handshake, so frame 1 is the NAK: command 0, payload 0xaa, checksum 4 + 0
        // + 0xaa = 174, which is 0xae or -82 as a byte; the connection still completes afterwards.
        byte[] nak = meter.received.get(1);
        assertEquals(0, nak[4]);
        assertEquals((byte) 0xaa, nak[5]);
        assertEquals((byte) (4 + 0xaa), nak[3]);
    }

    @Test
    public void measurementIsRefusedUntilConnectedAndErrorsAreShown() throws Exception {
        // Before any connection the click is refused with a toast.
        activity.findViewById(R.id.btn_measure).performClick();
        assertEquals("手机连接血糖仪失败或者正在连接中，请稍后再试...", ShadowToast.getTextOfLatestToast());
        meter.advertise();
        Host.until(() -> ShadowToast.showedToast("蓝牙连接成功"));
        // Command 20 with code 2 shows the low-battery error in the progress dialog; command 21
        // then reports the strip removed.
        meter.send(20, 2);
        Host.until(() -> "错误：电池电压过低".equals(dialogText()));
        meter.send(21, 0);
        Host.until(() -> ShadowToast.showedToast("测量完毕，试纸拔出"));
    }

    @Test
    public void linkLostDuringSyncReportsTheInterruptionAndResetsTheCount() throws Exception {
        meter.records.add(new int[]{26, 11, 30, 7, 5, 1234});
        meter.records.add(new int[]{26, 11, 30, 8, 5, 1234});
        meter.advertise();
        final Button sync = (Button) activity.findViewById(R.id.btn_sync);
        Host.until(() -> "同步(2)".contentEquals(sync.getText()));
        // Set before the sync starts; the link is cut once the app has sent command 5 twice, so
        // the sync is left unfinished.
        meter.loseRecord = 2;
        sync.performClick();
        Host.until(() -> sent(5) == 2);
        meter.dropLink();
        // Losing the link mid-sync must both toast the interruption and reset the count label to
        // 0.
        Host.until(() -> ShadowToast.showedToast("上传离线数据中断") && "同步(0)".contentEquals(sync.getText()));
        assertTrue(ShadowToast.showedToast("蓝牙已断开"));
        TextView state = (TextView) activity.findViewById(R.id.login_itemRightTextView);
        assertEquals("未连接", state.getText().toString());
        assertEquals(R.drawable.ic_toolbar_disconnected, shadowOf(state.getCompoundDrawables()[0]).getCreatedFromResId());
    }

    @Test
    public void noNewerFirmwareOffersNothingAndAFailedDownloadIsShown() throws Exception {
        server.publishFirmware("Elmevel", "BG100", 3, "same.bin", new byte[4]);
        meter.advertise();
        Host.until(() -> ShadowToast.showedToast("蓝牙连接成功"));
        // An absence cannot be polled for, so the firmware check gets 300 ms of real time to post
        // its result before the looper is idled and the missing dialog asserted.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("OtaAlertDialogFragment"));

        // Downloading a file the server does not hold must surface the HTTP 404 in a toast.
        BLEGoogleFragment.startOtaUpdate((BLEGoogleFragment) activity.deviceFragment, "https://www.ota-vendor.example/bloc//ota/elmevel/bg100/missing.bin");
        Host.until(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("404"));
    }
}
