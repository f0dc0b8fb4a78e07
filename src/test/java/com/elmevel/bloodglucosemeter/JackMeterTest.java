/*
 * Exercises MainActivity's headset-jack meter on a phone without Bluetooth LE: frames pushed
 * through Host.jackMeter update the status line, a result fills the value field, and invalid or
 * repeated frames leave the screen as it was. A frame is 0xE7, a command, a payload length and
 * that many payload bytes, as isValidPacket checks.
 */
package com.elmevel.bloodglucosemeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JackMeterTest {

    private MainActivity activity;
    private TextView status;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        activity = Host.startManual();
        status = (TextView) activity.findViewById(R.id.main_status);
    }

    /**
     * Sends one frame and runs the main looper once, since a condition that is already true
     * returns after a single idle. Returns the status text, or null while the status line is not
     * visible.
     */
    private String statusAfter(int... frame) throws Exception {
        Host.jackMeter.send(frame);
        Host.until(() -> true);
        return status.getVisibility() == View.VISIBLE ? status.getText().toString() : null;
    }

    @Test
    public void plugAndFramesShowEachStepAndTheReadingReachesTheRecordTab() throws Exception {
        // A plug event with a microphone shows the status line before any frame arrives.
        activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1));
        Host.until(() -> status.getVisibility() == View.VISIBLE);
        assertEquals("检测到耳机已插入，请插入试纸开始测量...", status.getText().toString());
        assertEquals("试纸已经插入，请滴入血液...", statusAfter(0xE7, 16, 0));
        assertEquals("血液已吸入试纸", statusAfter(0xE7, 17, 0));
        assertEquals("倒计时：5", statusAfter(0xE7, 18, 1, 5));
        // A result, command 19, hides the status and puts 126 in the reading field.
        assertEquals(null, statusAfter(0xE7, 19, 1, 126));
        assertEquals("126", ((TextView) activity.findViewById(R.id.value_input)).getText().toString());
        assertEquals("错误：电池电压过低", statusAfter(0xE7, 20, 1, 2));
        assertEquals(null, statusAfter(0xE7, 21, 0));
        assertEquals("试纸拔出", ShadowToast.getTextOfLatestToast());
        // Code 9 gives only the generic error text, while code 2 gave the low-battery one.
        assertEquals("错误", statusAfter(0xE7, 20, 1, 9));
        // Unplugging hides the status line again.
        activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0).putExtra("microphone", 1));
        Host.until(() -> status.getVisibility() == View.GONE);
    }

    @Test
    public void invalidAndRepeatedFramesChangeNothing() throws Exception {
        assertEquals("倒计时：3", statusAfter(0xE7, 18, 1, 3));
        // With the status hidden, the same countdown frame sent again must not bring it back.
        activity.hideStatus();
        assertEquals(null, statusAfter(0xE7, 18, 1, 3));
        // A declared length of 5 with no payload, and a frame that ends before its length byte,
        // are both dropped.
        assertEquals(null, statusAfter(0xE7, 17, 5));
        assertEquals(null, statusAfter(0xE7, 17));
        assertTrue(MainActivity.isValidPacket(new byte[]{(byte) 0xE7, 17, 0}));
        // Byte 2 must equal the number of bytes after it: 2 with two bytes passes, 1 with two
        // bytes fails.
        assertTrue(MainActivity.isValidPacket(new byte[]{(byte) 0xE7, 19, 2, 1, 2}));
        assertFalse(MainActivity.isValidPacket(new byte[]{(byte) 0xE7, 19, 1, 1, 2}));
        assertFalse(MainActivity.isValidPacket(null));
    }
}
