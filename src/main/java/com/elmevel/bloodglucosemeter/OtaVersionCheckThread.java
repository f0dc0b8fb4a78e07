/*
 * Checks on its own thread whether the firmware server lists a newer version for this device's
 * manufacturer and model, and if so posts the upgrade dialog to the UI thread with the file's URL.
 */
package com.elmevel.bloodglucosemeter;

import android.app.Activity;

import com.elmevel.bloodglucosemeter.models.OtaVersionInfo;
import com.elmevel.bloodglucosemeter.util.BleFormatter;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class OtaVersionCheckThread extends Thread {

	final BLESamsung200Fragment fragment;
	OtaVersionCheckThread(BLESamsung200Fragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		// Locale.UK keeps the lowercasing independent of the device locale.
		String url = String.format("https://firmware.example/bloc//ota/%1s/%2s/version.xml", new Object[] {
				this.fragment.deviceInfo.manufacturerName,
				this.fragment.deviceInfo.modelNumber }).toLowerCase(Locale.UK);
		OtaVersionInfo version = BleFormatter.fetchVersionInfo(url);
		// matches() needs the whole revision to be digits: "105" is compared, while "1.0.5" never
		// leads to an offer. With server versionCode 106 and revision 105 the dialog appears.
		Matcher matcher = Pattern.compile("[0-9]+").matcher(this.fragment.deviceInfo.firmwareRevision);
		if (matcher.matches()) {
			// offer the update only when the server has a newer version
			if (version.versionCode > Long.parseLong(this.fragment.deviceInfo.firmwareRevision)) {
				String file = String.format("https://firmware.example/bloc//ota/%1s/%2s/%3s",
						this.fragment.deviceInfo.manufacturerName,
						this.fragment.deviceInfo.modelNumber,
						version.fileName).toLowerCase(Locale.UK);
				Activity activity = this.fragment.getActivity();
				// getActivity returns null once the fragment is detached, and then no dialog is
				// posted.
				if (activity != null) {
					activity.runOnUiThread(new OtaAlertRunnable(this, version, file));
				}
			}
		}
	}
}
