package com.elmevel.bloodglucosemeter.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The bound service of the headset-jack meter: every frame the meter sends is handed to each
 * registered handler as a Message with the bytes under "data".
 */
public class BleService extends Service {

    private final List<Handler> handlers = new CopyOnWriteArrayList<Handler>();
    private final BleServiceBinder binder = new BleServiceBinder(this);

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void addHandler(Handler handler) {
        handlers.add(handler);
    }

    public void removeHandler(Handler handler) {
        handlers.remove(handler);
    }

    /** One frame decoded from the meter. */
    public void onFrameReceived(byte[] frame) {
        for (Handler handler : handlers) {
            Message message = handler.obtainMessage();
            Bundle data = new Bundle();
            data.putByteArray("data", frame);
            message.setData(data);
            handler.sendMessage(message);
        }
    }
}
