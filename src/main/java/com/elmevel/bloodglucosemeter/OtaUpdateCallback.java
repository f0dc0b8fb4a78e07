package com.elmevel.bloodglucosemeter;

import com.elmevel.ble.sdk.OtaUpdateListener;

final class OtaUpdateCallback
        implements OtaUpdateListener {
	
    final BLESamsung200Fragment fragment;

    OtaUpdateCallback(BLESamsung200Fragment paramBLESamsung200Fragment) {
        this.fragment = paramBLESamsung200Fragment;
    }

    public final void onOtaUpdateProgress(byte paramByte) {
        if (this.fragment.otaDialog.isShowing()) this.fragment.otaDialog.setProgress(paramByte);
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

    public final void onOtaGetRemoteFileFail(String paramString) {
    	this.fragment.otaDialog.dismiss();
    	this.fragment.getActivity().runOnUiThread(new OtaFailureRunnable(this, paramString));
    }

    public final void onOtaLaunchFail() {
    	this.fragment.otaDialog.dismiss();
    }
}
