// Stand-in for the headset-jack meter, a device that can't be had here: it makes BleService the
// service that binding reaches and feeds it the frames a run gives it, as the meter's decoder would.
package com.elmevel.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.elmevel.bloodglucosemeter.service.BleService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class JackMeterStandIn {
    private final BleService service;

    public JackMeterStandIn() {
        service = Robolectric.setupService(BleService.class);
        Application app = RuntimeEnvironment.getApplication();
        IBinder binder = service.onBind(new Intent(app, BleService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class), binder);
    }

    public void send(int... frame) {
        byte[] bytes = new byte[frame.length];
        for (int i = 0; i < frame.length; i++) {
            bytes[i] = (byte) frame[i];
        }
        service.onFrameReceived(bytes);
    }
}
