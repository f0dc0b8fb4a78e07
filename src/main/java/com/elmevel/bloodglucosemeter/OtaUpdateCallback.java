/*
 * Drives the fragment's otaDialog from update events: start shows it, progress updates it, and
 * completion or any failure dismisses it. Only a failed file fetch also reports its message,
 * posted to the UI thread through OtaFailureRunnable.
 */
package com.elmevel.bloodglucosemeter;

import com.elmevel.ble.sdk.OtaUpdateListener;

final class OtaUpdateCallback
        implements OtaUpdateListener {
	
    final BLESamsung200Fragment fragment;

    OtaUpdateCallback(BLESamsung200Fragment fragment) {
        this.fragment = fragment;
    }

    public final void onOtaUpdateProgress(byte progress) {
        // Progress is applied only while the dialog is on screen.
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

    public final void onOtaGetRemoteFileFail(String message) {
    	this.fragment.otaDialog.dismiss();
    	this.fragment.getActivity().runOnUiThread(new OtaFailureRunnable(this, message));
    }

    public final void onOtaLaunchFail() {
    	this.fragment.otaDialog.dismiss();
    }
}
