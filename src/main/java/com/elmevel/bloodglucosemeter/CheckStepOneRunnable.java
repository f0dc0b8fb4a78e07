/*
 * Calls sendConnectCommand on the fragment while bit 0 of statusFlags is still clear, the fragment
 * is not destroyed and it is connected.
 */
package com.elmevel.bloodglucosemeter;

final class CheckStepOneRunnable implements Runnable {
    final BLESamsung200Fragment fragment;

    CheckStepOneRunnable(BLESamsung200Fragment fragment) {
        this.fragment = fragment;
    }

    public final void run() {
        if ((this.fragment.statusFlags & 0x1) != 1 && !this.fragment.destroyed && this.fragment.connected)
            this.fragment.sendConnectCommand();
    }
}
