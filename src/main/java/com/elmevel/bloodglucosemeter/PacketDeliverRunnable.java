package com.elmevel.bloodglucosemeter;

import com.elmevel.bloodglucosemeter.util.AppLogger;

final class PacketDeliverRunnable
        implements Runnable
{
    final NotifyParserThread parent;
    private final byte[] packet;

    PacketDeliverRunnable(NotifyParserThread paramNotifyParserThread, byte[] paramArrayOfByte)
    {
        this.parent = paramNotifyParserThread;
        this.packet = paramArrayOfByte;
    }

    public final void run()
    {
        try
        {
        	this.parent.fragment.processWIONotify(this.packet);
        }
        catch (Exception localException)
        {
            AppLogger.error("BLESamsung200Fragment", "processWIONotify ERR", localException);
        }
    }
}
