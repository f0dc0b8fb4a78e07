/*
 * Calls sendTimeSync on the fragment while bit 1 (value 2) of statusFlags is clear and the
 * fragment is live and connected.
 */
package com.elmevel.bloodglucosemeter;

final class CheckStepTwoRunnable implements Runnable
{
    final BLESamsung200Fragment fragment;

    CheckStepTwoRunnable(BLESamsung200Fragment fragment) {
        this.fragment = fragment;
    }

    public final void run() {
        if ((this.fragment.statusFlags & 0x2) != 2 && !this.fragment.destroyed && this.fragment.connected)
            this.fragment.sendTimeSync();
    }
}
