/*
 * Shows the new-firmware prompt. Its texts come from task.fragment's resources, and
 * OtaAlertButtonListener receives this runnable and the url to handle the buttons.
 */
package com.elmevel.bloodglucosemeter;

import com.elmevel.bloodglucosemeter.models.OtaVersionInfo;

final class OtaCheckAlertRunnable implements Runnable {
    
    final OtaCheckThread task;
    
    private final OtaVersionInfo version;
    private final String url;
    
    OtaCheckAlertRunnable(OtaCheckThread task, OtaVersionInfo version, String url) {
        this.task = task;
        this.version = version;
        this.url = url;
    }
    
    @Override
    public void run() {

        String message = task.fragment.getString(R.string.title_new_device_version);
        // The format string takes three arguments in this order: version name, release date,
        // description.
        String content = String.format(task.fragment.getString(R.string.format_device_version_message), version.versionName, version.releaseDate, version.description);
        String btnOK = task.fragment.getString(R.string.title_button_ok);
        String btnCancel = task.fragment.getString(R.string.title_button_cancel);
        AlertDialogFragment dialog = new AlertDialogFragment(message, content, btnOK, btnCancel, new OtaAlertButtonListener(this, url));
        dialog.show(task.fragment.getFragmentManager(), "OtaAlertDialogFragment");
    }
}
