/*
 * Click handler for an update alert: a click on the submit button starts the OTA update on the
 * fragment reached through the alert, using the file URL given at construction.
 */
package com.elmevel.bloodglucosemeter;

import android.view.View;

final class OtaAlertButtonListener implements ViewClickListener {
    
    final OtaCheckAlertRunnable alert;
    
    private final String url;
    
    OtaAlertButtonListener(OtaCheckAlertRunnable alert, String url) {
        this.alert = alert;
        this.url = url;
    }
    
    @Override
    public void onViewClick(View clickedView) {

        switch (clickedView.getId()) {
            // Clicks on any other view id do nothing.
            case R.id.btn_submit:
                BLEGoogleFragment.startOtaUpdate(alert.task.fragment, url);
                break;
        }
    }
}
