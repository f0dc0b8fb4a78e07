/*
 * Maps OTA SDK callbacks onto the fragment's progress dialog. The start callback shows it,
 * progress updates it, and completion or any failure dismisses it.
 */
package com.elmevel.bloodglucosemeter;

import com.elmevel.ble.sdk.OtaUpdateListener;

final class OtaProgressListener implements OtaUpdateListener {
    
    final BLEGoogleFragment fragment;
    
    OtaProgressListener(BLEGoogleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onOtaComplete() {
        fragment.otaDialog.dismiss();
    }

    @Override
    public void onOtaEnableFail() {
        fragment.otaDialog.dismiss();
    }

    @Override
    public void onOtaGetRemoteFileFail(String message) {
        fragment.otaDialog.dismiss();
        // Only this failure also shows its message, posted through runOnUiThread so the fragment's
        // message call runs on the UI thread.
        fragment.getActivity().runOnUiThread(new OtaFailToastRunnable(this, message));
    }

    @Override
    public void onOtaGetResultFail() {
        fragment.otaDialog.dismiss();
    }

    @Override
    public void onOtaLaunchFail() {
        fragment.otaDialog.dismiss();
    }

    @Override
    public void onOtaUpdateProgress(byte progress) {
        // Progress that arrives while the dialog is hidden is dropped.
        if (fragment.otaDialog.isShowing()) {
            fragment.otaDialog.setProgress(progress);
        }
    }

    @Override
    public void onOtaUpdateStart() {
        fragment.otaDialog.show();
    }

    @Override
    public void onOtaWriteFail() {
        fragment.otaDialog.dismiss();
    }
}
