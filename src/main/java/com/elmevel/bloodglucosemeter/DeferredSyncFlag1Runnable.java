package com.elmevel.bloodglucosemeter;

final class DeferredSyncFlag1Runnable implements Runnable {
    
    final BLEGoogleFragment fragment;
    
    DeferredSyncFlag1Runnable(BLEGoogleFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void run() {
        if ((fragment.statusFlags & 1) != 1 && !fragment.destroyed && fragment.connected) {
            fragment.startHandshake();
        }
    }
}
