package com.elmevel.bloodglucosemeter;

import com.elmevel.ble.sdk.google.BLEBaseFragment;

import java.util.LinkedList;
import java.util.Queue;

final class NotifyParserThread extends Thread
{
  private Queue queue;
  private byte[] pending = null;
  private boolean running;
  final BLEBaseFragment fragment;

  public NotifyParserThread(BLEBaseFragment paramBLESamsung200Fragment)
  {
    this.queue = new LinkedList();
    this.running = true;
    this.fragment = paramBLESamsung200Fragment;
  }
  public final void shutdown() {
    synchronized (this.queue) {
      this.queue.notifyAll();
      this.running = false;
      this.pending = null;     
    }
  }

  public final void enqueue(byte[] paramArrayOfByte) {
    if (paramArrayOfByte != null)
      synchronized (this.queue) {
        for (byte b : paramArrayOfByte) {
          this.queue.offer(Byte.valueOf(b));
        }
        this.queue.notifyAll();
      }
  }

  public final void clear() {
    synchronized (this.queue) {
      this.queue.clear();
      this.pending = null;
    }
  }
  public final void run(){
	  int i = 0;
	  int prevPrev = 0;
	  int m = 0; while (this.running)
	    synchronized (this.queue) {
	      if (this.queue.isEmpty())
	        try {
	          this.queue.wait();
	        } catch (InterruptedException localInterruptedException) {
	          localInterruptedException.printStackTrace();
	        }
	      int n;
	      if (!this.queue.isEmpty()) {
	        n = ((Byte) this.queue.poll()).byteValue() & 0xFF;

	        // 0xFF 0xFE starts a frame; the byte after it is the payload length
	        if ((m == 254) && (prevPrev == 255)) {
	          this.pending = new byte[n + 2];
	          this.pending[0] = -1;
	          this.pending[1] = -1;
	          this.pending[2] = (byte) n;
	          i = 1;
	        }
	        else if ((this.pending != null) && (i < this.pending.length - 2)) {
	          this.pending[(i + 2)] = (byte) n;
	          i++;
	        }

	        if ((this.pending != null) && (i == this.pending.length - 2)) {
	          byte[] arrayOfByte = this.pending;

	          this.pending=null;//清空
	          this.fragment.getActivity().runOnUiThread(new PacketDeliverRunnable(this, arrayOfByte));
	        }

	        prevPrev = m;
	      } else {
	        n = m;
	      }
	      m = n;
	    }
  }
}
