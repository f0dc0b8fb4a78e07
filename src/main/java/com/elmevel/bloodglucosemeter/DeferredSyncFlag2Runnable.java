package com.elmevel.bloodglucosemeter;

final class DeferredSyncFlag2Runnable implements Runnable {
    
    final BLEGoogleFragment fragment;
    
    DeferredSyncFlag2Runnable(BLEGoogleFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void run() {
        if ((fragment.statusFlags & 2) != 2 && !fragment.destroyed && fragment.connected) {
            fragment.syncTime();
        }
    }
}
