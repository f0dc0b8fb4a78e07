package com.elmevel.bloodglucosemeter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class MainActivityReceiver extends BroadcastReceiver {
	
	final MainActivity activity;
	MainActivityReceiver(MainActivity paramMainActivity) {
		this.activity = paramMainActivity;
	}

	public final void onReceive(Context paramContext, Intent paramIntent) {
		String str1 = paramIntent.getAction();
		String str2 = "action = " + str1;
		if ("android.bluetooth.adapter.action.STATE_CHANGED".equals(str1)) {
			switch (paramIntent.getIntExtra(
					"android.bluetooth.adapter.extra.STATE", -1)) {
			case 10:
				this.activity.onBluetoothDisabled();
				break;
			case 12:
				this.activity.onBluetoothEnabled();
				break;
			}
		} else if ("com.elmevel.ble.sdk.gatt.action.characteristic.refreshed"
				.equals(str1)) {
			this.activity.deviceConnected = true;
			if (!this.activity.deviceFragment.isHidden()) {
				if (DeviceMode.mode == 2) {
					this.activity.setToolbarState(
							this.activity.getResources().getDrawable(
									R.drawable.ic_toolbar_connected), null);
				} else {
					this.activity.setToolbarState(
							this.activity.getResources().getDrawable(
									R.drawable.ic_toolbar_connected),
							this.activity
									.getString(this.activity.deviceConnected ? R.string.state_connected
											: R.string.state_disconnected));
				}
			}
		} else if ("com.elmevel.ble.sdk.gatt.action.connection_state"
				.equals(str1)) {
			boolean bool = paramIntent.getBooleanExtra("CONNECTED", false);
			if (!bool) {
				this.activity.deviceConnected = false;
				if (!this.activity.deviceFragment.isHidden()) {
					if (DeviceMode.mode == 2) {
						this.activity.setToolbarState(
								this.activity.getResources().getDrawable(
										R.drawable.ic_toolbar_disconnected), null);
					} else {
						this.activity.setToolbarState(
								this.activity.getResources().getDrawable(
										R.drawable.ic_toolbar_disconnected),
								this.activity
										.getString(this.activity.deviceConnected ? R.string.state_connected
												: R.string.state_disconnected));
					}
				}
			}
		} else if ("android.intent.action.HEADSET_PLUG".equals(str1)) {
			if ((paramIntent.hasExtra("state"))
					&& (paramIntent.hasExtra("microphone"))) {
				int i = paramIntent.getIntExtra("state", -1);
				if (i == 0) {
					this.activity.hideStatus();
				} else if ((i == 1) && (this.activity.measureEnabled)) {
					this.activity.showStatus("检测到耳机已插入，请插入试纸开始测量...");
				}
			}
		}
	}

}
