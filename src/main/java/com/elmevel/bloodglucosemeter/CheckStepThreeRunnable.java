/*
 * Starts measurement on the fragment while bit 2 (value 4) of statusFlags is unset, provided the
 * fragment is neither destroyed nor disconnected.
 */
package com.elmevel.bloodglucosemeter;

final class CheckStepThreeRunnable
        implements Runnable {
    final BLESamsung200Fragment fragment;

    CheckStepThreeRunnable(BLESamsung200Fragment fragment) {
        this.fragment = fragment;
    }

    public final void run() {
    	if ((this.fragment.statusFlags & 4) != 4 && !this.fragment.destroyed && this.fragment.connected) {
            this.fragment.measurement();
        }
    }
}
