/*
 * isComplete is true only once all four fields are non-null. An empty string still counts as
 * present.
 */
package com.elmevel.bloodglucosemeter.models;

/** The meter's four device information strings. */
public class DeviceInfo {
    public String manufacturerName;
    public String modelNumber;
    public String serialNumber;
    public String firmwareRevision;

    public boolean isComplete() {
        return manufacturerName != null && modelNumber != null && serialNumber != null
                && firmwareRevision != null;
    }
}
