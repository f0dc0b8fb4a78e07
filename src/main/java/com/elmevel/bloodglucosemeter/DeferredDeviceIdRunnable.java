/*
 * Asks the fragment for its device id again, unless deviceId already equals 0xa1 or the fragment
 * is destroyed or disconnected.
 */
package com.elmevel.bloodglucosemeter;

final class DeferredDeviceIdRunnable implements Runnable {
    
    final BLEGoogleFragment fragment;
    
    DeferredDeviceIdRunnable(BLEGoogleFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void run() {
        if (fragment.deviceId != 0xa1 && !fragment.destroyed && fragment.connected) {
            fragment.requestDeviceId();
        }
    }
}
