/*
 * Same guard for time sync: calls fragment.syncTime() only while bit 2 of statusFlags is clear and
 * the fragment is connected and not destroyed.
 */
package com.elmevel.bloodglucosemeter;

final class SyncTimeTimeout implements Runnable {
    final BLESamsung100Fragment fragment;

    SyncTimeTimeout(BLESamsung100Fragment fragment) {
        this.fragment = fragment;
    }

    public final void run() {
        if ((this.fragment.statusFlags & 0x2) != 2 && !this.fragment.destroyed && this.fragment.connected)
            this.fragment.syncTime();
    }
}
