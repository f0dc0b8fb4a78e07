/*
 * Binds MainActivity to the BLE service: on connect it stores the service and registers a fresh
 * MeasureResultHandler so measurement messages reach the activity; on disconnect it unregisters
 * that same handler before dropping the service.
 */
package com.elmevel.bloodglucosemeter;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.elmevel.bloodglucosemeter.service.BleServiceBinder;

final class MainServiceConnection implements ServiceConnection {
	
    final MainActivity activity;
    private MeasureResultHandler handler;

    MainServiceConnection(MainActivity activity)
    {
        this.activity = activity;
    }

    public final void onServiceConnected(ComponentName name, IBinder service)
    {
    	this.handler = new MeasureResultHandler(this.activity);
        this.activity.bleService = ((BleServiceBinder)service).getService();
        this.activity.bleService.addHandler(this.handler);
    }

    public final void onServiceDisconnected(ComponentName name)
    {
        // Android calls this only when the service is lost unexpectedly, not on unbindService.
        this.activity.bleService.removeHandler(this.handler);
        this.activity.bleService = null;
        this.handler = null;
    }

}
