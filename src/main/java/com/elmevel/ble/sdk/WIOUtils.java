/*
 * Frames UART writes and turns bytes into spaced hex text.
 */
package com.elmevel.ble.sdk;

import android.bluetooth.BluetoothGattCharacteristic;

import com.elmevel.ble.sdk.google.GattService;

/**
 * Writes protocol frames to the meter's UART. Each write is 0x21, the frame length, then the
 * frame.
 */
public final class WIOUtils implements BeitConstants {

    /**
     * Example: frame {0x05, 0x06} is sent as 21 02 05 06. The length byte keeps only the low 8
     * bits, so a 256-byte frame carries 00. A null service gives false without writing.
     */
    public static boolean writeData(GattService service, byte[] frame) {
        byte[] data = new byte[frame.length + 2];
        data[0] = 0x21;
        data[1] = (byte) frame.length;
        System.arraycopy(frame, 0, data, 2, frame.length);
        return service != null && service.writeCharacteristic(UART_SERVICE_UUID, UART_WRITE_UUID, data,
                BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
    }

    /**
     * Gives two lowercase hex digits per byte, separated by spaces: {0x0a, (byte) 0xff} gives "0a
     * ff", and null or empty input gives an empty string.
     */
    public static String toHexString(byte[] data) {
        StringBuilder text = new StringBuilder();
        if (data != null) {
            for (byte b : data) {
                text.append(String.format("%02x ", b & 0xff));
            }
        }
        return text.toString().trim();
    }
}
