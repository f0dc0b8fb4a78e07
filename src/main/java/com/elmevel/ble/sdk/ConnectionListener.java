/*
 * Callback pair for the meter link coming up and going down.
 */
package com.elmevel.ble.sdk;

public interface ConnectionListener {
    void onConnected();

    void onDisconnected();
}
