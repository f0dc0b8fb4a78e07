/*
 * Re-sends the device-id request through the fragment unless deviceIdStatus is already 161, the
 * fragment is destroyed, or it is disconnected.
 */
package com.elmevel.bloodglucosemeter;

final class CheckStatusRunnable implements Runnable {
    final BLESamsung200Fragment fragment;

    CheckStatusRunnable(BLESamsung200Fragment fragment) {
        this.fragment = fragment;
    }

    public final void run() {
        if (this.fragment.deviceIdStatus != 161 && !this.fragment.destroyed && this.fragment.connected)
            this.fragment.sendDeviceIdRequest();
    }
}
