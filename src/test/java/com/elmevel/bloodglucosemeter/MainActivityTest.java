/*
 * Walks MainActivity through its main life on a Bluetooth LE phone: the meter connects and reports
 * two stored records, and the toolbar turns to connected. Each bottom tab then shows its own
 * fragment and hides the others, and switching Bluetooth off returns the toolbar to disconnected.
 */
package com.elmevel.bloodglucosemeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elmevel.standin.MeterStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsConnectsAndOpensEachTab() throws Exception {
        Host.reset();
        final MeterStandIn meter = new MeterStandIn();
        meter.records.add(new int[]{26, 12, 1, 8, 30, 1000});
        meter.records.add(new int[]{26, 12, 2, 8, 30, 1100});
        final MainActivity activity = Host.startMain();
        meter.advertise();
        final TextView state = (TextView) activity.findViewById(R.id.login_itemRightTextView);
        final Button sync = (Button) activity.findViewById(R.id.btn_sync);
        // The count label reaching 2 means the whole connect chain ran, so the connected state can
        // be checked right after.
        Host.until(() -> "同步(2)".contentEquals(sync.getText()));
        assertEquals("已连接", state.getText().toString());
        assertEquals(R.drawable.ic_toolbar_connected, shadowOf(state.getCompoundDrawables()[0]).getCreatedFromResId());
        assertTrue(activity.deviceConnected);

        RadioGroup tabs = (RadioGroup) activity.findViewById(R.id.main_tabs);
        int[] ids = {R.id.tab_show, R.id.tab_tips, R.id.tab_expert, R.id.tab_record};
        Class<?>[] shown = {ShowFragment.class, TipsFragment.class, ExpertFragment.class, RecordFragment.class};
        for (int i = 0; i < ids.length; i++) {
            tabs.check(ids[i]);
            // Fragment show and hide are committed asynchronously; executing them here makes
            // isHidden current before the check.
            activity.getFragmentManager().executePendingTransactions();
            for (android.app.Fragment f : activity.getFragmentManager().getFragments()) {
                // Only the fragment of the checked tab may be visible; every other BaseFragment
                // must be hidden.
                if (f instanceof BaseFragment) {
                    assertEquals(f.getClass() == shown[i], !f.isHidden());
                }
            }
        }
        // Mode 2 is the manual entry mode that the start without Bluetooth LE sets, which this
        // start must not pick.
        assertFalse(DeviceMode.mode == 2);

        // Bluetooth turning off arrives as the adapter state broadcast; the label, the flag and
        // the icon must all follow it.
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        Host.until(() -> "未连接".contentEquals(state.getText()));
        assertFalse(activity.deviceConnected);
        assertEquals(R.drawable.ic_toolbar_disconnected, shadowOf(state.getCompoundDrawables()[0]).getCreatedFromResId());
    }
}
