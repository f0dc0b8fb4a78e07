/*
 * Delayed check that calls fragment.measurement() again only if bit 4 of statusFlags is still
 * clear and the fragment is connected and not destroyed.
 */
package com.elmevel.bloodglucosemeter;

final class MeasureTimeout implements Runnable {
    final BLESamsung100Fragment fragment;

    MeasureTimeout(BLESamsung100Fragment fragment) {
        this.fragment = fragment;
    }

    public final void run() {
        if ((this.fragment.statusFlags & 4) != 4 && !this.fragment.destroyed && this.fragment.connected)
            this.fragment.measurement();
    }
}
