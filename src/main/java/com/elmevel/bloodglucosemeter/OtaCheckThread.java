/*
 * Background thread that checks for newer firmware. It builds a version.xml URL from the device's
 * manufacturer and model, fetches the remote version info, and compares it with the device's
 * firmware revision. If the remote version is newer, it posts an update alert to the UI thread
 * with the file URL.
 */
package com.elmevel.bloodglucosemeter;

import android.app.Activity;

import com.elmevel.bloodglucosemeter.util.BleFormatter;
import com.elmevel.bloodglucosemeter.models.OtaVersionInfo;

import java.util.Locale;
import java.util.regex.Pattern;

final class OtaCheckThread extends Thread {
    
    final BLEGoogleFragment fragment;
    
    OtaCheckThread(BLEGoogleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // The whole URL is lowercased with a fixed locale, so the result does not depend on the
        // device language.
        String url = String.format("https://www.ota-vendor.example/bloc//ota/%1s/%2s/version.xml", fragment.deviceInfo.manufacturerName, fragment.deviceInfo.modelNumber).toLowerCase(Locale.UK);
        OtaVersionInfo version = BleFormatter.fetchVersionInfo(url);
        Pattern pattern = Pattern.compile("[0-9]+");
        // The pattern must match the whole string, so only all-digit revisions are compared: "12"
        // parses to 12, while "1.2" or an empty revision skips the check.
        if (pattern.matcher(fragment.deviceInfo.firmwareRevision).matches()) {
            long deviceVersion = Long.parseLong(fragment.deviceInfo.firmwareRevision);
            if (version.versionCode > deviceVersion) {
                // The remote file name is lowercased along with the rest of the URL.
                final String updateUrl = String.format("https://www.ota-vendor.example/bloc//ota/%1s/%2s/%3s", fragment.deviceInfo.manufacturerName, fragment.deviceInfo.modelNumber, version.fileName).toLowerCase(Locale.UK);
                Activity activity = fragment.getActivity();
                // A fragment with no activity gets no alert.
                if (activity != null) {
                    activity.runOnUiThread(new OtaCheckAlertRunnable(this, version, updateUrl));
                }
            }
        }
    }
}
