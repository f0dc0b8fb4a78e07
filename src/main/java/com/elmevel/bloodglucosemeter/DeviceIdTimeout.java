/*
 * Requests BLESamsung100Fragment's device id again unless deviceId is 161 or the fragment is
 * destroyed or disconnected.
 */
package com.elmevel.bloodglucosemeter;

final class DeviceIdTimeout implements Runnable {
    final BLESamsung100Fragment fragment;

    DeviceIdTimeout(BLESamsung100Fragment fragment) {
        this.fragment = fragment;
    }

    public final void run() {
        if (this.fragment.deviceId != 161 && !this.fragment.destroyed && this.fragment.connected)
            this.fragment.requestDeviceId();
    }
}
