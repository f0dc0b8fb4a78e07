/*
 * Process-wide mode value; MainActivityReceiver omits toolbar status text when it is 2.
 */
package com.elmevel.bloodglucosemeter;

public final class DeviceMode {
	public static int mode;
}
