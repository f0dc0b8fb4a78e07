/*
 * Hosts the record, history, tips and expert fragments and shows one at a time through the tab
 * group. Bluetooth work goes to a meter fragment with no view of its own, picked by API level.
 * startWork registers for adapter, connection, characteristic and headset broadcasts, binds
 * BleService and starts the meter scan, and stopWork undoes each step. The measure button starts a
 * reading, and the sync button syncs records at once only when the history tab is already showing.
 */
package com.elmevel.bloodglucosemeter;

import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.elmevel.ble.sdk.google.BLEBaseFragment;
import com.elmevel.bloodglucosemeter.service.BleService;
import com.umeng.analytics.MobclickAgent;

/**
 * The main screen: record, history, tips and expert tabs, the meter state in the title bar, and
 * the meter fragment chosen for the phone's API level.
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    Context context;
    boolean deviceConnected;
    /**
     * True only between startWork and stopWork.
     */
    boolean measureEnabled;
    /**
     * Added with no container under the tag "device", so it has no view.
     */
    BLEBaseFragment deviceFragment;
    BleService bleService;
    private RecordFragment recordFragment;
    private ShowFragment showFragment;
    private TipsFragment tipsFragment;
    private ExpertFragment expertFragment;
    private RadioGroup tabs;
    private TextView statusText;
    private Button syncButton;
    /**
     * Both are built with this activity, registered or bound in startWork and released in
     * stopWork.
     */
    private final MainActivityReceiver receiver = new MainActivityReceiver(this);
    private final MainServiceConnection serviceConnection = new MainServiceConnection(this);

    /** A frame of at least 3 bytes whose byte 2 counts the bytes after it. */
    static boolean isValidPacket(byte[] data) {
        // Byte 2 is read unsigned. Example: {a, b, 2, x, y} has length 5, and 5 - 3 = 2, so it
        // passes; {a, b, (byte) 0x80} fails, since 128 bytes would have to follow.
        return data != null && data.length >= 3 && (data[2] & 0xff) == data.length - 3;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setTitleText(R.string.app_name);
        setContentView(R.layout.activity_main);
        statusText = (TextView) findViewById(R.id.main_status);
        syncButton = (Button) findViewById(R.id.btn_sync);
        syncButton.setOnClickListener(this);
        findViewById(R.id.btn_measure).setOnClickListener(this);
        // DeviceMode.mode becomes 2 on phones without the BLE feature; a meter fragment is still
        // chosen and added below.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            DeviceMode.mode = 2;
        }
        // API 18 and up gets BLEGoogleFragment, API 17 gets BLESamsung200Fragment, and anything
        // older gets BLESamsung100Fragment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            deviceFragment = new BLEGoogleFragment();
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) {
            deviceFragment = new BLESamsung200Fragment();
        } else {
            deviceFragment = new BLESamsung100Fragment();
        }
        recordFragment = new RecordFragment();
        showFragment = new ShowFragment();
        tipsFragment = new TipsFragment();
        expertFragment = new ExpertFragment();
        // One commit adds all five fragments, and only the record tab starts visible.
        getFragmentManager().beginTransaction()
                .add(deviceFragment, "device")
                .add(R.id.main_content, recordFragment)
                .add(R.id.main_content, showFragment).hide(showFragment)
                .add(R.id.main_content, tipsFragment).hide(tipsFragment)
                .add(R.id.main_content, expertFragment).hide(expertFragment)
                .commit();
        tabs = (RadioGroup) findViewById(R.id.main_tabs);
        tabs.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any id other than the three named tabs shows the record fragment.
        Fragment shown = checkedId == R.id.tab_show ? showFragment
                : checkedId == R.id.tab_tips ? tipsFragment
                : checkedId == R.id.tab_expert ? expertFragment : recordFragment;
        // Hides all four and shows one in a single transaction, so exactly one tab is visible
        // after the commit.
        getFragmentManager().beginTransaction()
                .hide(recordFragment).hide(showFragment).hide(tipsFragment).hide(expertFragment)
                .show(shown).commit();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_measure) {
            deviceFragment.measurement();
        } else if (id == R.id.btn_sync) {
            // From another tab this only sets ShowFragment's sync mode and switches to the history
            // tab. With history already showing, it syncs at once.
            if (showFragment.isHidden()) {
                showFragment.setIsSyncMode(true);
                tabs.check(R.id.tab_show);
            } else {
                onSyncRecordsShown();
            }
        }
    }

    @Override
    public void startWork() {
        // Receives adapter on/off changes, the meter fragment's two broadcasts and headset plug
        // events.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BLEBaseFragment.ACTION_CHARACTERISTIC_REFRESHED);
        filter.addAction(BLEBaseFragment.ACTION_CONNECTION_STATE);
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(receiver, filter);
        // BIND_AUTO_CREATE starts BleService if it is not already running.
        bindService(new Intent(this, BleService.class), serviceConnection, BIND_AUTO_CREATE);
        measureEnabled = true;
        // Scans only if the adapter is already on; onBluetoothEnabled calls connect() again later.
        deviceFragment.connect();
        MobclickAgent.onResume(this);
    }

    @Override
    public void stopWork() {
        // Must follow a matching startWork, because unregisterReceiver and unbindService throw
        // IllegalArgumentException when nothing is registered or bound.
        unregisterReceiver(receiver);
        unbindService(serviceConnection);
        measureEnabled = false;
        deviceFragment.disconnect();
        MobclickAgent.onPause(this);
    }

    /** Shows the meter state at the right of the title bar. */
    void setToolbarState(Drawable icon, String text) {
        TextView state = (TextView) findViewById(R.id.login_itemRightTextView);
        state.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        state.setText(text);
        state.setVisibility(View.VISIBLE);
    }

    void onBluetoothEnabled() {
        deviceFragment.connect();
    }

    void onBluetoothDisabled() {
        // Only updates the flag and the title bar; the meter fragment is not told to disconnect
        // here.
        deviceConnected = false;
        setToolbarState(getResources().getDrawable(R.drawable.ic_toolbar_disconnected),
                getString(R.string.state_disconnected));
    }

    void showStatus(String text) {
        statusText.setText(text);
        statusText.setVisibility(View.VISIBLE);
    }

    void hideStatus() {
        statusText.setVisibility(View.GONE);
    }

    void showNotice(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /** The number of records waiting on the meter, shown on the sync control. */
    void updateRecordCount(int count) {
        // count is the format argument of the sync_records string.
        syncButton.setText(getString(R.string.sync_records, count));
    }

    void onSyncRecordsShown() {
        deviceFragment.syncRecords();
    }
}
