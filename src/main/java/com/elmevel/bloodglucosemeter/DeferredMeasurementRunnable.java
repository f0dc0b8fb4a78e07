/*
 * Runs a deferred measurement on the fragment only if it is still connected, not destroyed, and
 * flag bit 4 is clear.
 */
package com.elmevel.bloodglucosemeter;

final class DeferredMeasurementRunnable implements Runnable {
    
    final BLEGoogleFragment fragment;
    
    DeferredMeasurementRunnable(BLEGoogleFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void run() {
        // All three conditions are read when the task runs, not when it was scheduled.
        if ((fragment.statusFlags & 4) != 4 && !fragment.destroyed && fragment.connected) {
            fragment.measurement();
        }
    }
}
