// Stand-in for the blood-glucose meter, a BLE device that can't be had here. It answers
// Robolectric's Bluetooth shadows from its own state: it advertises its services, serves the
// device information strings, speaks the UART protocol (frame 0xff 0xfe length checksum command
// payload, sent as 0x21 length frame) and keeps what is written to its OTA characteristic, taking one
// OTA write at a time as a phone's GATT does.
package com.elmevel.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothStatusCodes;
import android.os.Handler;
import android.os.Looper;

import com.elmevel.ble.sdk.BeitConstants;
import com.elmevel.ble.sdk.BleUuids;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MeterStandIn implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor, BeitConstants, BleUuids {

    public static final String ADDRESS = "00:11:22:33:44:55";

    public String manufacturer = "Elmevel";
    public String model = "BG100";
    public String serial = "SN0001";
    public String firmware = "3";
    public int deviceId = 0xa1;
    public boolean offersOta = true;
    /** Stored records: year (2 digits), month, day, hour, minute, value in tenths of mg/dl. */
    public final List<int[]> records = new ArrayList<int[]>();
    /** The reading the next measurement gives, in tenths of mg/dl; bit 15 set: the meter shows mmol/l. */
    public int nextReading = 1080;
    /** Frames the phone sent, in order. */
    public final List<byte[]> received = new ArrayList<byte[]>();
    public final ByteArrayOutputStream otaWritten = new ByteArrayOutputStream();
    /** How many of the next requests go unanswered. */
    public int ignoreNext;
    /** A request for this record number goes unanswered, as if lost. */
    public int loseRecord;
    /** The next answer goes out with a wrong checksum. */
    public boolean corruptNext;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final BluetoothDevice device;
    private BluetoothGatt gatt;
    private BluetoothGattCallback phone;
    private BluetoothGattCharacteristic notify;

    public MeterStandIn() {
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setGattConnectionInterceptor(this);
    }

    /** Shows the meter to every LE scan the phone runs. */
    public void advertise() {
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
            callback.onLeScan(device, -50, new byte[0]);
        }
    }

    /** The link drops, as when the meter is switched off. */
    public void dropLink() {
        shadowOf(gatt).notifyDisconnection(ADDRESS);
    }

    @Override
    public void onNewGattConnection(final BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        phone = shadow.getGattCallback();
        shadow.setGattCallback(new Link());
        BluetoothGattService info = new BluetoothGattService(DEVICE_INFORMATION_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        info.addCharacteristic(readable(MANUFACTURER_NAME_UUID, manufacturer));
        info.addCharacteristic(readable(MODEL_NUMBER_UUID, model));
        info.addCharacteristic(readable(SERIAL_NUMBER_UUID, serial));
        info.addCharacteristic(readable(FIRMWARE_REVISION_UUID, firmware));
        BluetoothGattService data = new BluetoothGattService(DATA_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        data.addCharacteristic(new BluetoothGattCharacteristic(UART_WRITE_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
        notify = new BluetoothGattCharacteristic(UART_NOTIFY_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(CLIENT_CHARACTERISTIC_CONFIG_UUID, BluetoothGattDescriptor.PERMISSION_WRITE));
        data.addCharacteristic(notify);
        shadow.addDiscoverableService(info);
        shadow.addDiscoverableService(data);
        shadow.allowCharacteristicNotification(notify);
        if (offersOta) {
            BluetoothGattService ota = new BluetoothGattService(OTA_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            ota.addCharacteristic(new BluetoothGattCharacteristic(OTA_DATA_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
            shadow.addDiscoverableService(ota);
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                gatt.connect();
            }
        });
    }

    private static BluetoothGattCharacteristic readable(UUID uuid, String value) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, BluetoothGattCharacteristic.PROPERTY_READ, 0);
        c.setValue(value);
        return c;
    }

    /** Passes the link's events on to the phone, taking what the phone writes. */
    private class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            phone.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            phone.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            phone.onCharacteristicRead(g, c, value, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            phone.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            phone.onReadRemoteRssi(g, rssi, status);
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt g, final BluetoothGattCharacteristic c, final int status) {
            byte[] value = c.getValue();
            if (OTA_DATA_UUID.equals(c.getUuid())) {
                otaWritten.write(value, 0, value.length);
                // As a phone's GATT: busy, refusing writes, until this one is confirmed on a later turn.
                shadowOf(g).setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_GATT_WRITE_REQUEST_BUSY);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        shadowOf(g).setWriteCharacteristicResult(BluetoothStatusCodes.SUCCESS);
                        phone.onCharacteristicWrite(g, c, status);
                    }
                });
                return;
            }
            phone.onCharacteristicWrite(g, c, status);
            if (UART_WRITE_UUID.equals(c.getUuid()) && value.length > 3 && value[0] == 0x21
                    && value[2] == (byte) 0xff && value[3] == (byte) 0xfe) {
                byte[] frame = new byte[value[1]];
                System.arraycopy(value, 2, frame, 0, frame.length);
                received.add(frame);
                answer(frame);
            }
        }
    }

    private void answer(byte[] frame) {
        int command = frame[4] & 0xff;
        int result = frame.length > 5 ? frame[5] & 0xff : 0;
        if (ignoreNext > 0 && command < 16) {
            ignoreNext--;
            return;
        }
        switch (command) {
            case 0:
            case 2:
                send(command, 0x55);
                break;
            case 1:
                send(1, deviceId);
                break;
            case 3:
                send(3, 0x55);
                send(16, 0);
                break;
            case 4:
                send(4, records.size() >> 8, records.size() & 0xff);
                break;
            case 5: {
                if (result > records.size() || result == loseRecord) {
                    break;
                }
                int[] r = records.get(result - 1);
                send(5, r[0], r[1], r[2], r[3], r[4], (r[5] >> 8) & 0x7f, r[5] & 0xff);
                break;
            }
            case 6:
                records.clear();
                send(6, 0x55);
                break;
            case 16:
                send(17, 0);
                break;
            case 17:
                send(18, 5);
                break;
            case 18:
                send(19, (nextReading >> 8) & 0xff, nextReading & 0xff);
                break;
            default:
                break;
        }
    }

    /** Sends a frame as a notification, after the write that caused it has completed. */
    public void send(int command, int... payload) {
        byte[] frame = new byte[5 + payload.length];
        frame[0] = (byte) 0xff;
        frame[1] = (byte) 0xfe;
        frame[2] = (byte) (frame.length - 2);
        frame[4] = (byte) command;
        for (int i = 0; i < payload.length; i++) {
            frame[5 + i] = (byte) payload[i];
        }
        int sum = 0;
        for (int i = 2; i < frame.length; i++) {
            sum += i == 3 ? 0 : frame[i];
        }
        frame[3] = (byte) (corruptNext ? sum + 1 : sum);
        corruptNext = false;
        final byte[] data = new byte[frame.length + 2];
        data[0] = 0x21;
        data[1] = (byte) frame.length;
        System.arraycopy(frame, 0, data, 2, frame.length);
        main.post(new Runnable() {
            @Override
            public void run() {
                notify.setValue(data);
                phone.onCharacteristicChanged(gatt, notify, data);
            }
        });
    }
}
