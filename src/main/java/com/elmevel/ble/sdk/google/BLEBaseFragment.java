/*
 * Finds a meter by scanning for the constructor's service UUIDs and opens GATT to the first device
 * the scan reports. It then discovers services and reads the manufacturer, model, serial and
 * firmware strings one after another. Each GATT callback is reposted to mainHandler, so the
 * connection fields change on the main thread, and subclasses get reads, notifications, writes,
 * descriptor writes and RSSI through the abstract hooks there. The gatt field marks a link in use:
 * connect() does nothing while it is set, and it is closed and cleared only when the link reports
 * a state other than connected.
 */
package com.elmevel.ble.sdk.google;

import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.elmevel.ble.sdk.BeitConstants;
import com.elmevel.ble.sdk.BleUuids;

import java.util.LinkedList;
import java.util.UUID;

/**
 * Base of the meter fragments on android.bluetooth: scans for a meter offering the service UUIDs,
 * connects, reads its device information and passes GATT events to the subclass on the main
 * thread.
 */
public abstract class BLEBaseFragment extends Fragment implements BleUuids {

    /**
     * Broadcast on each connection change, with a boolean extra "CONNECTED" that is true only for
     * BluetoothProfile.STATE_CONNECTED.
     */
    public static final String ACTION_CONNECTION_STATE = "com.elmevel.ble.sdk.gatt.action.connection_state";
    /**
     * Broadcast after each completed characteristic read, but not after notifications; the intent
     * carries no extras.
     */
    public static final String ACTION_CHARACTERISTIC_REFRESHED = "com.elmevel.ble.sdk.gatt.action.characteristic.refreshed";
    public static final int STATE_CONNECTED = 10;
    public static final int STATE_DISCONNECTED = 0;
    private static final int RSSI_INTERVAL = 2000;
    /**
     * The device information characteristics read after each service discovery, in this order.
     */
    private static final UUID[] DEVICE_INFO_STRINGS = {MANUFACTURER_NAME_UUID, MODEL_NUMBER_UUID,
            SERIAL_NUMBER_UUID, FIRMWARE_REVISION_UUID};

    /**
     * Parsed once in the constructor and passed to startLeScan, so only advertisements listing
     * these services reach scanCallback.
     */
    private final UUID[] serviceUuids;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Device information reads not yet started. BluetoothGatt runs one request at a time, so each
     * next read is started from onCharacteristicRead.
     */
    private final LinkedList<UUID> pendingReads = new LinkedList<UUID>();
    /**
     * Set from the first scan result, and cleared after close when the link drops; non-null means
     * a connection is in progress or up.
     */
    private BluetoothGatt gatt;
    private GattService mainService;
    private int state = STATE_DISCONNECTED;
    private boolean readingRssi;

    private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Scan results can repeat. The gatt check runs on the main thread, so only the first
            // result opens a link and stops the scan, and later results are dropped.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (gatt == null && getActivity() != null) {
                        BluetoothAdapter.getDefaultAdapter().stopLeScan(scanCallback);
                        showConnectingGUI();
                        gatt = device.connectGatt(getActivity(), false, gattCallback);
                    }
                }
            });
        }
    };

    private final Runnable rssiPoll = new Runnable() {
        @Override
        public void run() {
            // Reads RSSI and re-posts itself every RSSI_INTERVAL milliseconds. Once any check
            // fails the chain ends, and only a new connection starts it again.
            if (readingRssi && gatt != null && state == STATE_CONNECTED) {
                gatt.readRemoteRssi();
                mainHandler.postDelayed(this, RSSI_INTERVAL);
            }
        }
    };

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt g, int status, final int newState) {
            // status is ignored. Any newState other than STATE_CONNECTED, including connecting and
            // disconnecting, is handled as a dropped link.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onLinkChanged(g, newState == BluetoothProfile.STATE_CONNECTED);
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, int status) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mainService = new GattService(g);
                    pendingReads.clear();
                    for (UUID uuid : DEVICE_INFO_STRINGS) {
                        pendingReads.add(uuid);
                    }
                    readNextDeviceInfo();
                }
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            // Taken on the callback thread before posting, so the posted task uses what this event
            // delivered.
            final UUID uuid = c.getUuid();
            final byte[] value = c.getValue();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Order: the subclass gets the value, the activity is told, then the next
                    // queued read starts. After the last queued read, this call is where
                    // showConnectedGUI is reached.
                    characteristicRead(uuid, value);
                    if (getActivity() != null) {
                        getActivity().sendBroadcast(new Intent(ACTION_CHARACTERISTIC_REFRESHED));
                    }
                    readNextDeviceInfo();
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            // Notifications reach characteristicRead too, but send no broadcast and do not advance
            // the read queue.
            final UUID uuid = c.getUuid();
            final byte[] value = c.getValue();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    characteristicRead(uuid, value);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, final int status) {
            final UUID uuid = c.getUuid();
            final byte[] value = c.getValue();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Each completed OTA write drives GattService's chunk loop, and any status
                    // other than GATT_SUCCESS ends the update; the subclass still sees the write
                    // afterwards.
                    if (BeitConstants.OTA_DATA_UUID.equals(uuid) && mainService != null) {
                        mainService.onOtaWrite(status == BluetoothGatt.GATT_SUCCESS);
                    }
                    characteristicWrite(uuid, value);
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, final int status) {
            // The subclass gets the UUID of the descriptor's characteristic, not of the
            // descriptor.
            final UUID uuid = d.getCharacteristic().getUuid();
            final byte[] value = d.getValue();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    descriptorWrite(uuid, value, status);
                }
            });
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, final int rssi, int status) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    rssiRead(rssi);
                }
            });
        }
    };

    /**
     * Each string must be in UUID form; otherwise UUID.fromString throws IllegalArgumentException
     * and construction fails.
     */
    public BLEBaseFragment(String[] serviceUuids) {
        this.serviceUuids = new UUID[serviceUuids.length];
        for (int i = 0; i < serviceUuids.length; i++) {
            this.serviceUuids[i] = UUID.fromString(serviceUuids[i]);
        }
    }

    private void onLinkChanged(BluetoothGatt g, boolean connected) {
        state = connected ? STATE_CONNECTED : STATE_DISCONNECTED;
        if (getActivity() != null) {
            getActivity().sendBroadcast(new Intent(ACTION_CONNECTION_STATE).putExtra("CONNECTED", connected));
        }
        if (connected) {
            // On connect: discover services, which leads to the device information reads, and
            // start RSSI polling after one interval.
            g.discoverServices();
            readingRssi = true;
            mainHandler.postDelayed(rssiPoll, RSSI_INTERVAL);
        } else {
            // On a drop: stop polling, close the GATT handle the event came with, and clear gatt
            // so connect() can scan again.
            readingRssi = false;
            mainService = null;
            g.close();
            gatt = null;
            showDisconnectedGUI();
        }
    }

    /** Reads the device information strings one at a time, then turns to the UART. */
    private void readNextDeviceInfo() {
        // Each poll removes the head of the queue. A read that cannot start, because the service
        // or characteristic is missing or the request is refused, is skipped and the next one
        // tried. Example: with no model number characteristic, after the manufacturer read
        // completes, the next call skips model and starts serial.
        while (!pendingReads.isEmpty()) {
            if (mainService != null && mainService.readCharacteristic(DEVICE_INFORMATION_UUID, pendingReads.poll())) {
                return;
            }
        }
        // Reached once no read is left to start; the connected view appears only while mainService
        // exists and the link is up.
        if (mainService != null && state == STATE_CONNECTED) {
            showConnectedGUI();
        }
    }

    /** Scans for a meter offering the service UUIDs and connects to the first one found. */
    public void connect() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isEnabled() && gatt == null) {
            adapter.startLeScan(serviceUuids, scanCallback);
        }
    }

    public void disconnect() {
        // Stops any scan, then asks the link to drop. gatt stays set until onConnectionStateChange
        // reports the drop and onLinkChanged closes it.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            adapter.stopLeScan(scanCallback);
        }
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    public GattService getMainService() {
        return mainService;
    }

    public BluetoothDevice getDevice() {
        return gatt == null ? null : gatt.getDevice();
    }

    public int getState() {
        return state;
    }

    public void stopReadingRSSI() {
        // Both steps are needed: the flag ends a chain already running, and removeCallbacks drops
        // a poll still waiting in the queue.
        readingRssi = false;
        mainHandler.removeCallbacks(rssiPoll);
    }

    public void showMessage(String message) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /** A whole protocol frame, as the notify parser assembled it. */
    public abstract void processWIONotify(byte[] frame);

    /** Starts a single measurement on the meter. */
    public abstract void measurement();

    /** Downloads the meter's stored records. */
    public abstract void syncRecords();

    public abstract void characteristicRead(UUID uuid, byte[] value);

    public abstract void characteristicWrite(UUID uuid, byte[] value);

    public abstract void descriptorWrite(UUID uuid, byte[] value, int status);

    public abstract void rssiRead(int rssi);

    public abstract void setGUI();

    /**
     * Called once no device information read is left to start, while the link is up.
     */
    public abstract void showConnectedGUI();

    public abstract void showConnectingGUI();

    public abstract void showDisconnectedGUI();
}
