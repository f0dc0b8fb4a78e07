/*
 * Only passes on BloodGlucoseConstants' members; it declares none of its own.
 */
package com.elmevel.bloodglucosemeter;

public interface BleEventCallback extends BloodGlucoseConstants {
}
