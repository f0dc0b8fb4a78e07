package com.elmevel.ble.sdk.google;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.elmevel.ble.sdk.BeitConstants;
import com.elmevel.ble.sdk.BleUuids;
import com.elmevel.ble.sdk.OtaUpdateListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * The connected meter's GATT services, as BLEBaseFragment.getMainService() hands them out.
 */
public class GattService implements BeitConstants, BleUuids {

    /** Bytes written to the OTA characteristic at a time. */
    static final int OTA_CHUNK = 16;

    private final BluetoothGatt gatt;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The firmware update under way: the file, the next byte to write and who hears of it. */
    private byte[] otaFirmware;
    private int otaOffset;
    private OtaUpdateListener otaListener;

    GattService(BluetoothGatt gatt) {
        this.gatt = gatt;
    }

    private BluetoothGattCharacteristic find(UUID serviceUuid, UUID characteristicUuid) {
        BluetoothGattService service = gatt.getService(serviceUuid);
        return service == null ? null : service.getCharacteristic(characteristicUuid);
    }

    public boolean writeCharacteristic(UUID serviceUuid, UUID characteristicUuid, byte[] data, int writeType) {
        BluetoothGattCharacteristic characteristic = find(serviceUuid, characteristicUuid);
        if (characteristic == null) {
            return false;
        }
        characteristic.setWriteType(writeType);
        characteristic.setValue(data);
        return gatt.writeCharacteristic(characteristic);
    }

    /** Turns notifications on or off locally and in the meter's configuration descriptor. */
    public boolean enableNotification(boolean enable, UUID serviceUuid, UUID characteristicUuid) {
        BluetoothGattCharacteristic characteristic = find(serviceUuid, characteristicUuid);
        if (characteristic == null || !gatt.setCharacteristicNotification(characteristic, enable)) {
            return false;
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG_UUID);
        if (descriptor == null) {
            return false;
        }
        descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        return gatt.writeDescriptor(descriptor);
    }

    public boolean isRemoteDeviceSupportsService(UUID serviceUuid) {
        return gatt.getService(serviceUuid) != null;
    }

    boolean readCharacteristic(UUID serviceUuid, UUID characteristicUuid) {
        BluetoothGattCharacteristic characteristic = find(serviceUuid, characteristicUuid);
        return characteristic != null && gatt.readCharacteristic(characteristic);
    }

    public void disconnect() {
        gatt.disconnect();
    }

    /**
     * Downloads the firmware at url on a background thread, then writes it to the meter's OTA
     * characteristic in chunks on the main thread, each after the meter confirmed the one before,
     * reporting progress in percent.
     */
    public void otaUpdate(final String url, final OtaUpdateListener listener) {
        new Thread() {
            @Override
            public void run() {
                final byte[] firmware;
                try {
                    firmware = download(url);
                } catch (IOException e) {
                    listener.onOtaGetRemoteFileFail(String.valueOf(e.getMessage()));
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        writeFirmware(firmware, listener);
                    }
                });
            }
        }.start();
    }

    private static byte[] download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + ": " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }

    private void writeFirmware(byte[] firmware, OtaUpdateListener listener) {
        if (find(OTA_SERVICE_UUID, OTA_DATA_UUID) == null) {
            listener.onOtaEnableFail();
            return;
        }
        listener.onOtaUpdateStart();
        otaFirmware = firmware;
        otaOffset = 0;
        otaListener = listener;
        writeNextChunk();
    }

    /** Writes the chunk at otaOffset, or ends the update after the last one. */
    private void writeNextChunk() {
        if (otaOffset >= otaFirmware.length) {
            OtaUpdateListener listener = otaListener;
            otaListener = null;
            listener.onOtaComplete();
            return;
        }
        byte[] chunk = new byte[Math.min(OTA_CHUNK, otaFirmware.length - otaOffset)];
        System.arraycopy(otaFirmware, otaOffset, chunk, 0, chunk.length);
        if (!writeCharacteristic(OTA_SERVICE_UUID, OTA_DATA_UUID, chunk,
                BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT)) {
            onOtaWrite(false);
        }
    }

    /**
     * A write to OTA_DATA_UUID ended: a confirmed one is reported and the next chunk written, a
     * refused or failed one ends the update.
     */
    void onOtaWrite(boolean success) {
        OtaUpdateListener listener = otaListener;
        if (listener == null) {
            return;
        }
        if (!success) {
            otaListener = null;
            listener.onOtaWriteFail();
            return;
        }
        otaOffset = Math.min(otaOffset + OTA_CHUNK, otaFirmware.length);
        otaListener.onOtaUpdateProgress((byte) (otaOffset * 100L / otaFirmware.length));
        writeNextChunk();
    }
}
