/*
 * Restarts the handshake while bit 0 of statusFlags is clear and the fragment is neither destroyed
 * nor disconnected.
 */
package com.elmevel.bloodglucosemeter;

final class DeferredHandshakeRunnable implements Runnable {
    
    final BLEGoogleFragment fragment;
    
    DeferredHandshakeRunnable(BLEGoogleFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void run() {
        if ((fragment.statusFlags & 1) != 1 && !fragment.destroyed && fragment.connected) {
            fragment.startHandshake();
        }
    }
}
