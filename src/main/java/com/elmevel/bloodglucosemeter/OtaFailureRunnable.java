package com.elmevel.bloodglucosemeter;

final class OtaFailureRunnable
        implements Runnable {
    final OtaUpdateCallback parent;
    private final String message;

    OtaFailureRunnable(OtaUpdateCallback paramString, String v) {
        this.parent = paramString;
        this.message = v;
    }

    public final void run() {
    	this.parent.fragment.showMessage(this.message);
    }
}
