/*
 * Starts the firmware update from the file URL when the dialog's OK button is tapped; other
 * buttons are ignored here.
 */
package com.elmevel.bloodglucosemeter;

import android.view.View;

final class FirmwareConfirmClickListener
        implements ViewClickListener {

    final FirmwareAlertRunnable parent;
    private final String url;

    FirmwareConfirmClickListener(FirmwareAlertRunnable parent, String v) {
        this.parent = parent;
        this.url = v;
    }

    @Override
    public final void onViewClick(View view) {
        // Reaches the meter fragment through two parent links.
        switch (view.getId()) {
        case R.id.btn_submit:
        	BLESamsung100Fragment.startOtaUpdate(this.parent.parent.fragment, this.url);
            break;
        default:
        	break;
        }
    }
}
