/*
 * Runs the fragment's time sync while bit 1 (value 2) of statusFlags is clear and the fragment is
 * alive and connected.
 */
package com.elmevel.bloodglucosemeter;

final class DeferredTimeSyncRunnable implements Runnable {
    
    final BLEGoogleFragment fragment;
    
    DeferredTimeSyncRunnable(BLEGoogleFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void run() {
        if ((fragment.statusFlags & 2) != 2 && !fragment.destroyed && fragment.connected) {
            fragment.syncTime();
        }
    }
}
