package com.elmevel.ble.sdk;

import java.util.UUID;

/**
 * The meter's own services: firmware update (OTA) and data, whose UART carries the protocol.
 */
public interface BeitConstants {
    UUID OTA_SERVICE_UUID = UUID.fromString("0000ff00-0000-1000-8000-00805f9b34fb");
    UUID OTA_DATA_UUID = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
    UUID DATA_SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    UUID UART_SERVICE_UUID = DATA_SERVICE_UUID;
    UUID UART_WRITE_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    UUID UART_NOTIFY_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
}
