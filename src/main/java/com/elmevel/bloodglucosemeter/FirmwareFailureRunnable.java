package com.elmevel.bloodglucosemeter;

final class FirmwareFailureRunnable
        implements Runnable {
    final FirmwareUpdateCallback parent;
    private final String message;

    FirmwareFailureRunnable(FirmwareUpdateCallback paramString, String v) {
        this.parent = paramString;
        this.message = v;
    }

    public final void run() {
    	this.parent.fragment.showMessage(this.message);
    }
}
