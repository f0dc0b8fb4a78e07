/*
 * Shows the new-firmware dialog on the UI thread after OtaVersionCheckThread finds a newer
 * version. The message is filled with the version's name, versionName and description in that
 * order, and a confirm tap hands the firmware file URL to OtaConfirmClickListener.
 */
package com.elmevel.bloodglucosemeter;

import com.elmevel.bloodglucosemeter.models.OtaVersionInfo;

final class OtaAlertRunnable implements Runnable {

	final OtaVersionCheckThread parent;
	private final OtaVersionInfo version;
	private final String url;
	
	OtaAlertRunnable(OtaVersionCheckThread parent, OtaVersionInfo version, String url) {
		this.parent = parent;
		this.version = version;
		this.url = url;
	}
	
	@Override
	public final void run() {
		AlertDialogFragment dialog = 
				new AlertDialogFragment(
						this.parent.fragment.getString(R.string.ota_new_version),
						String.format(this.parent.fragment.getString(R.string.message_ota_upgrade),
								new Object[] {
										this.version.name,
										this.version.versionName,
										this.version.description }),
										this.parent.fragment.getString(R.string.action_ok),
										this.parent.fragment.getString(R.string.action_cancle),
										new OtaConfirmClickListener(this, this.url));
		dialog.show(this.parent.fragment.getFragmentManager(), "OtaAlertDialogFragment");
	}
}
