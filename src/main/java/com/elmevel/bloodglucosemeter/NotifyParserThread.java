/*
 * Reassembles notification bytes into frames: enqueue adds bytes to a shared queue and wakes run,
 * which finds the header 0xFF 0xFE, reads a length byte, collects the frame and posts it to the UI
 * thread through PacketDeliverRunnable. Queue and pending frame are touched only under the queue's
 * monitor.
 */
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

  public NotifyParserThread(BLEBaseFragment fragment)
  {
    this.queue = new LinkedList();
    this.running = true;
    this.fragment = fragment;
  }
  /**
   * Clearing running and notifying wakes a run blocked in wait so its loop ends.
   */
  public final void shutdown() {
    synchronized (this.queue) {
      this.queue.notifyAll();
      this.running = false;
      this.pending = null;     
    }
  }

  public final void enqueue(byte[] data) {
    if (data != null)
      synchronized (this.queue) {
        for (byte b : data) {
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
	  int count = 0;
	  int prevPrev = 0;
	  int prev = 0; while (this.running)
	    synchronized (this.queue) {
	      if (this.queue.isEmpty())
	        try {
	          this.queue.wait();
	        } catch (InterruptedException e) {
	          e.printStackTrace();
	        }
	      int current;
	      if (!this.queue.isEmpty()) {
	        current = ((Byte) this.queue.poll()).byteValue() & 0xFF;

	        // 0xFF 0xFE starts a frame; the byte after it is the payload length
	        if ((prev == 254) && (prevPrev == 255)) {
	          // Length L gives an L+2 byte frame: two header bytes, L and L-1 more bytes, so L=5
	          // waits for four further bytes. A header met inside a partial frame restarts it.
	          this.pending = new byte[current + 2];
	          this.pending[0] = -1;
	          this.pending[1] = -1;
	          this.pending[2] = (byte) current;
	          count = 1;
	        }
	        else if ((this.pending != null) && (count < this.pending.length - 2)) {
	          this.pending[(count + 2)] = (byte) current;
	          count++;
	        }

	        if ((this.pending != null) && (count == this.pending.length - 2)) {
	          // Pending is dropped before posting so following bytes start a new frame.
	          byte[] packet = this.pending;

	          this.pending=null;//清空
	          this.fragment.getActivity().runOnUiThread(new PacketDeliverRunnable(this, packet));
	        }

	        prevPrev = prev;
	      } else {
	        // A wake-up with nothing queued, as after shutdown, leaves the last two bytes
	        // unchanged.
	        current = prev;
	      }
	      prev = current;
	    }
  }
}
