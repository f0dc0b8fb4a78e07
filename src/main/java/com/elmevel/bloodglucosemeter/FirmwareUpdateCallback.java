/*
 * Mirrors a firmware update on the meter fragment's otaDialog: shown on start, updated with each
 * progress value while showing, and dismissed on completion or on any failure.
 */
package com.elmevel.bloodglucosemeter;

import com.elmevel.ble.sdk.OtaUpdateListener;

final class FirmwareUpdateCallback
        implements OtaUpdateListener {
	
    final BLESamsung100Fragment fragment;

    FirmwareUpdateCallback(BLESamsung100Fragment fragment) {
        this.fragment = fragment;
    }

    public final void onOtaUpdateProgress(byte progress) {
        // Progress values that arrive while the dialog is hidden are ignored.
        if (this.fragment.otaDialog.isShowing()) this.fragment.otaDialog.setProgress(progress);
    }

    public final void onOtaComplete() {
    	this.fragment.otaDialog.dismiss();
    }

    public final void onOtaUpdateStart() {
    	this.fragment.otaDialog.show();
    }

    public final void onOtaEnableFail() {
    	this.fragment.otaDialog.dismiss();
    }

    public final void onOtaWriteFail() {
    	this.fragment.otaDialog.dismiss();
    }

    public final void onOtaGetResultFail() {
    	this.fragment.otaDialog.dismiss();
    }

    /**
     * Per OtaUpdateListener this failure may come from the download thread, so the message is
     * shown through runOnUiThread.
     */
    public final void onOtaGetRemoteFileFail(String message) {
    	this.fragment.otaDialog.dismiss();
    	this.fragment.getActivity().runOnUiThread(new FirmwareFailureRunnable(this, message));
    }

    public final void onOtaLaunchFail() {
    	this.fragment.otaDialog.dismiss();
    }
}
