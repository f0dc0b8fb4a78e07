/*
 * Shows an OTA failure message through the fragment; OtaUpdateCallback posts it to the UI thread
 * when fetching the firmware file fails.
 */
package com.elmevel.bloodglucosemeter;

final class OtaFailureRunnable
        implements Runnable {
    final OtaUpdateCallback parent;
    private final String message;

    OtaFailureRunnable(OtaUpdateCallback parent, String message) {
        this.parent = parent;
        this.message = message;
    }

    public final void run() {
    	this.parent.fragment.showMessage(this.message);
    }
}
