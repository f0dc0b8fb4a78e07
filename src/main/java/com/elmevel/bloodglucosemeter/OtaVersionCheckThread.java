package com.elmevel.bloodglucosemeter;

import android.app.Activity;

import com.elmevel.bloodglucosemeter.models.OtaVersionInfo;
import com.elmevel.bloodglucosemeter.util.BleFormatter;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class OtaVersionCheckThread extends Thread {

	final BLESamsung200Fragment fragment;
	OtaVersionCheckThread(BLESamsung200Fragment paramBLESamsung200Fragment) {
		this.fragment = paramBLESamsung200Fragment;
	}

	@Override
	public final void run() {
		String localURL = String.format("https://firmware.example/bloc//ota/%1s/%2s/version.xml", new Object[] {
				this.fragment.deviceInfo.manufacturerName,
				this.fragment.deviceInfo.modelNumber }).toLowerCase(Locale.UK);
		OtaVersionInfo localOtaVersionInfo = BleFormatter.fetchVersionInfo(localURL);
		Matcher localMatcher = Pattern.compile("[0-9]+").matcher(this.fragment.deviceInfo.firmwareRevision);
		if (localMatcher.matches()) {
			// offer the update only when the server has a newer version
			if (localOtaVersionInfo.versionCode > Long.parseLong(this.fragment.deviceInfo.firmwareRevision)) {
				String file = String.format("https://firmware.example/bloc//ota/%1s/%2s/%3s",
						this.fragment.deviceInfo.manufacturerName,
						this.fragment.deviceInfo.modelNumber,
						localOtaVersionInfo.fileName).toLowerCase(Locale.UK);
				Activity activity = this.fragment.getActivity();
				if (activity != null) {
					activity.runOnUiThread(new OtaAlertRunnable(this, localOtaVersionInfo, file));
				}
			}
		}
	}
}
