/*
 * Turns system and BLE SDK broadcasts into MainActivity state: Bluetooth adapter on and off, GATT
 * characteristic refresh, disconnect and headset plug events. It keeps the activity's
 * deviceConnected flag current and updates the toolbar icon and text only while the device
 * fragment is visible.
 */
package com.elmevel.bloodglucosemeter;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class MainActivityReceiver extends BroadcastReceiver {
	
	final MainActivity activity;
	MainActivityReceiver(MainActivity activity) {
		this.activity = activity;
	}

	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("android.bluetooth.adapter.action.STATE_CHANGED".equals(action)) {
			// A missing extra yields -1, and intermediate states such as turning on or off are
			// ignored.
			switch (intent.getIntExtra(
					"android.bluetooth.adapter.extra.STATE", -1)) {
			case BluetoothAdapter.STATE_OFF:
				this.activity.onBluetoothDisabled();
				break;
			case BluetoothAdapter.STATE_ON:
				this.activity.onBluetoothEnabled();
				break;
			}
		} else if ("com.elmevel.ble.sdk.gatt.action.characteristic.refreshed"
				.equals(action)) {
			// A refreshed characteristic is what marks the device connected; the connection-state
			// broadcast below only ever clears the flag.
			this.activity.deviceConnected = true;
			if (!this.activity.deviceFragment.isHidden()) {
				if (DeviceMode.mode == 2) {
					this.activity.setToolbarState(
							this.activity.getResources().getDrawable(
									R.drawable.ic_toolbar_connected), null);
				} else {
					// deviceConnected was just set true, so this always picks state_connected;
					// mode 2 shows the icon alone.
					this.activity.setToolbarState(
							this.activity.getResources().getDrawable(
									R.drawable.ic_toolbar_connected),
							this.activity
									.getString(this.activity.deviceConnected ? R.string.state_connected
											: R.string.state_disconnected));
				}
			}
		} else if ("com.elmevel.ble.sdk.gatt.action.connection_state"
				.equals(action)) {
			// A missing CONNECTED extra counts as a disconnect.
			boolean connected = intent.getBooleanExtra("CONNECTED", false);
			if (!connected) {
				this.activity.deviceConnected = false;
				if (!this.activity.deviceFragment.isHidden()) {
					if (DeviceMode.mode == 2) {
						this.activity.setToolbarState(
								this.activity.getResources().getDrawable(
										R.drawable.ic_toolbar_disconnected), null);
					} else {
						// Here the flag is false, so the text is always state_disconnected.
						this.activity.setToolbarState(
								this.activity.getResources().getDrawable(
										R.drawable.ic_toolbar_disconnected),
								this.activity
										.getString(this.activity.deviceConnected ? R.string.state_connected
												: R.string.state_disconnected));
					}
				}
			}
		} else if ("android.intent.action.HEADSET_PLUG".equals(action)) {
			// Both extras must be present; state 0 means unplugged and 1 plugged, and the strip
			// prompt appears only while measureEnabled is set.
			if ((intent.hasExtra("state"))
					&& (intent.hasExtra("microphone"))) {
				int state = intent.getIntExtra("state", -1);
				if (state == 0) {
					this.activity.hideStatus();
				} else if ((state == 1) && (this.activity.measureEnabled)) {
					this.activity.showStatus("检测到耳机已插入，请插入试纸开始测量...");
				}
			}
		}
	}

}
