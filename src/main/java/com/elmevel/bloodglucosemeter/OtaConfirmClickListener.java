/*
 * Starts the firmware update with the stored file URL when the submit button is tapped; any other
 * button does nothing here.
 */
package com.elmevel.bloodglucosemeter;

import android.view.View;

final class OtaConfirmClickListener
        implements ViewClickListener {
	
    final OtaAlertRunnable parent;
    private final String url;

    OtaConfirmClickListener(OtaAlertRunnable parent, String v) {
        this.parent = parent;
        this.url = v;
    }

    @Override
    public final void onViewClick(View view) {
        switch (view.getId()) {
        case R.id.btn_submit:
        	// Reaches the fragment through the alert runnable and its check thread.
        	BLESamsung200Fragment.startOtaUpdate(this.parent.parent.fragment, this.url);
            break;
        default:
        	break;
        }
    }
}
