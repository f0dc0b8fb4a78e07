/*
 * Turns meter event frames from the BLE service into status text, notices and a measurement
 * broadcast on MainActivity. Messages are dropped when the activity has been collected or
 * measureEnabled is false, and lastData remembers the last accepted frame so an event repeated
 * back-to-back is acted on once.
 */
package com.elmevel.bloodglucosemeter;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public final class MeasureResultHandler extends Handler
{
  /**
   * Weak so a queued message does not keep a finished activity in memory.
   */
  private WeakReference<MainActivity> activityRef;
  private byte[] lastData;

  public MeasureResultHandler(MainActivity activity)
  {
    this.activityRef = new WeakReference<MainActivity>(activity);
  }

  /**
   * ORing with 0xFFFFFF00 forces eight hex digits and substring(6) keeps the last two, so -25
   * becomes "ffffffe7" then "e7"; each pair gets a trailing space, and null gives an empty string.
   */
  private static String bytesToHex(byte[] data) {
    StringBuffer buffer = new StringBuffer();
    if (data != null) {
      int length = data.length;
      for (int i = 0; i < length; i++) {
        byte b = data[i];
        String hex = Integer.toHexString(0xFFFFFF00 | b & 0xFF).substring(6);
        buffer.append(hex).append(" ");
      }
    }
    return buffer.toString();
  }

  public final void handleMessage(Message message)
  {
	MainActivity activity = this.activityRef.get();
    if ((activity != null) && (activity.measureEnabled)) {
      byte[] data = message.getData().getByteArray("data");
      int frameType = 0;
      // Missing bytes read as 0; values stay signed, so frame type 0xE7 arrives as -25.
      if (data.length > 0) {
        frameType = data[0];
      }
      int event = 0;
      if (data.length > 1) {
        event = data[1];
      }
      // skip frames that fail the check or repeat the previous one
      if (MainActivity.isValidPacket(data)) {
        String lastHex = bytesToHex(this.lastData);
        String hex = bytesToHex(data);
        // Hex strings compare contents; while lastData is null its empty string lets the first
        // non-empty frame through.
        if (!lastHex.equals(hex)) {
          this.lastData = data;
          // byte 0 is the frame type, byte 1 the meter event
          if (frameType == -25) {
            switch (event) {
            case 21:
              activity.hideStatus();
              activity.showNotice("试纸拔出");
              break;
            case 17:
              activity.showStatus("血液已吸入试纸");
              break;
            case 16:
              activity.showStatus("试纸已经插入，请滴入血液...");
              break;
            case 18:
              int countdown = 0;
              if (data.length > 3) {
                countdown = data[3];
              }
              activity.showStatus("倒计时：" + countdown);
              break;
            case 19:
              activity.hideStatus();

              // Masked to 0 to 255: a byte of 0xC8 reads -56 signed and becomes 200.
              int value = (data.length > 3 ? data[3] : 0) & 0xFF;
              Intent intent = new Intent("com.elmevel.bloodglucosemeter.ACTION_EXTRA_MEASURE");
              intent.putExtra("unit", 0);
              intent.putExtra("bloodGlucose", value);
              // Only receivers holding the permission named by the package plus ".RECV_BEIT" get
              // the reading, tagged unit 0.
              activity.sendBroadcast(intent, 
            		activity.getPackageName() + ".RECV_BEIT");
              break;
            case 20:
              int errorCode = 0;
              if (data.length > 3) {
                // Codes 1 to 5 map to used strip, low battery, high or low temperature and bad
                // calibration data; any other code shows a generic error.
                errorCode = data[3] & 0xFF;
              }
              switch (errorCode)
              {
              default:
                activity.showStatus("错误");
                break;
              case 1:
                activity.showStatus("错误：试纸已经使用过");
                break;
              case 2:
                activity.showStatus("错误：电池电压过低");
                break;
              case 3:
                activity.showStatus("错误：测量温度过高");
                break;
              case 4:
                activity.showStatus("错误：测量温度过低");
                break;
              case 5:
                activity.showStatus("错误：校准数据错误");
              }
              break;
            }
          }
        }
      }
    }
  }
}
