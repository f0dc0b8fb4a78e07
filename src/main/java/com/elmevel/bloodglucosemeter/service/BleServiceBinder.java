/*
 * Returned by BleService.onBind, so a client bound in the same process can call getService to
 * reach the service.
 */
package com.elmevel.bloodglucosemeter.service;

import android.os.Binder;

public class BleServiceBinder extends Binder {
    private final BleService service;

    BleServiceBinder(BleService service) {
        this.service = service;
    }

    public BleService getService() {
        return service;
    }
}
