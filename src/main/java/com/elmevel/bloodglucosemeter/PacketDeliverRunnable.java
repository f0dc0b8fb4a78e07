/*
 * Hands one complete frame from NotifyParserThread to the fragment's processWIONotify on the UI
 * thread.
 */
package com.elmevel.bloodglucosemeter;

import com.elmevel.bloodglucosemeter.util.AppLogger;

final class PacketDeliverRunnable
        implements Runnable
{
    final NotifyParserThread parent;
    private final byte[] packet;

    PacketDeliverRunnable(NotifyParserThread parent, byte[] packet)
    {
        this.parent = parent;
        this.packet = packet;
    }

    public final void run()
    {
        try
        {
        	this.parent.fragment.processWIONotify(this.packet);
        }
        catch (Exception e)
        {
            // Any exception is logged and swallowed, so a bad frame does not propagate out of the
            // UI-thread task.
            AppLogger.error("BLESamsung200Fragment", "processWIONotify ERR", e);
        }
    }
}
