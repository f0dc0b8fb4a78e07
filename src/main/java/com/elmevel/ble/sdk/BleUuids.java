/*
 * Standard Bluetooth SIG UUIDs: the device information service, the four strings BLEBaseFragment
 * reads from it, and the notification configuration descriptor that GattService.enableNotification
 * writes.
 */
package com.elmevel.ble.sdk;

import java.util.UUID;

/**
 * The Bluetooth SIG device information service and its strings.
 */
public interface BleUuids {
    UUID DEVICE_INFORMATION_UUID = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    UUID MODEL_NUMBER_UUID = UUID.fromString("00002a24-0000-1000-8000-00805f9b34fb");
    UUID SERIAL_NUMBER_UUID = UUID.fromString("00002a25-0000-1000-8000-00805f9b34fb");
    UUID FIRMWARE_REVISION_UUID = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    UUID MANUFACTURER_NAME_UUID = UUID.fromString("00002a29-0000-1000-8000-00805f9b34fb");
    UUID CLIENT_CHARACTERISTIC_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
