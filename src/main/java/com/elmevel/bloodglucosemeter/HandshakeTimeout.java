/*
 * Restarts the handshake on BLESamsung100Fragment unless bit 0 of statusFlags is set or the
 * fragment is destroyed or disconnected.
 */
package com.elmevel.bloodglucosemeter;

final class HandshakeTimeout implements Runnable {
    final BLESamsung100Fragment fragment;

    HandshakeTimeout(BLESamsung100Fragment fragment) {
        this.fragment = fragment;
    }

    public final void run() {
        if ((this.fragment.statusFlags & 0x1) != 1 && !this.fragment.destroyed && this.fragment.connected)
            this.fragment.startHandshake();
    }
}
