/*
 * Gathers the SDK and login constant interfaces into one type, adding SERVICE_UUIDS with the
 * string forms of three service UUIDs.
 */
package com.elmevel.bloodglucosemeter;

import com.elmevel.ble.sdk.BeitConstants;
import com.elmevel.ble.sdk.BleUuids;
import com.elmevel.login_sdk.Constants;

public abstract interface BloodGlucoseConstants extends BeitConstants, BleUuids, Constants
{
  public static final String[] SERVICE_UUIDS = { OTA_SERVICE_UUID.toString(), 
    DEVICE_INFORMATION_UUID.toString(), 
    DATA_SERVICE_UUID.toString() };
}
