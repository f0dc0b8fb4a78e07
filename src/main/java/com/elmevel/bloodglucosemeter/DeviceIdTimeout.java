package com.elmevel.bloodglucosemeter;

final class DeviceIdTimeout implements Runnable {
    final BLESamsung100Fragment fragment;

    DeviceIdTimeout(BLESamsung100Fragment paramBLESamsung100Fragment) {
        this.fragment = paramBLESamsung100Fragment;
    }

    public final void run() {
        if (this.fragment.deviceId != 161 && !this.fragment.destroyed && this.fragment.connected)
            this.fragment.requestDeviceId();
    }
}
