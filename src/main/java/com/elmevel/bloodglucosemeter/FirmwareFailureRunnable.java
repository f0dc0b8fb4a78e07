/*
 * Passes a firmware download failure message to the meter fragment's showMessage;
 * FirmwareUpdateCallback posts it to the UI thread.
 */
package com.elmevel.bloodglucosemeter;

final class FirmwareFailureRunnable
        implements Runnable {
    final FirmwareUpdateCallback parent;
    private final String message;

    FirmwareFailureRunnable(FirmwareUpdateCallback parent, String message) {
        this.parent = parent;
        this.message = message;
    }

    public final void run() {
    	this.parent.fragment.showMessage(this.message);
    }
}
