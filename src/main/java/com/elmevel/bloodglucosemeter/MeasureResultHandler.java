package com.elmevel.bloodglucosemeter;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public final class MeasureResultHandler extends Handler
{
  private WeakReference activityRef;
  private byte[] lastData;

  public MeasureResultHandler(MainActivity paramMainActivity)
  {
    this.activityRef = new WeakReference(paramMainActivity);
  }

  private static String bytesToHex(byte[] paramArrayOfByte) {
    StringBuffer localStringBuffer = new StringBuffer();
    if (paramArrayOfByte != null) {
      byte[] arrayOfByte = paramArrayOfByte;
      int i = arrayOfByte.length;
      for (int j = 0; j < i; j++) {
        byte b = arrayOfByte[j];
        String str = Integer.toHexString(0xFFFFFF00 | b & 0xFF).substring(6);
        localStringBuffer.append(str).append(" ");
      }
    }
    return localStringBuffer.toString();
  }

  public final void handleMessage(Message paramMessage)
  {
	MainActivity localMainActivity = (MainActivity)this.activityRef.get();
    if ((localMainActivity != null) && (localMainActivity.measureEnabled)) {
      byte[] arrayOfByte = paramMessage.getData().getByteArray("data");
      String str1 = "handleMessage:" + bytesToHex(arrayOfByte);
      int i = 0;
      if (arrayOfByte.length > 0) {
        i = arrayOfByte[0];
      }
      int j = 0;
      if (arrayOfByte.length > 1) {
        j = arrayOfByte[1];
      }
      // skip frames that fail the check or repeat the previous one
      if (MainActivity.isValidPacket(arrayOfByte)) {
        String str2 = bytesToHex(this.lastData);
        String str3 = bytesToHex(arrayOfByte);
        if (!str2.equals(str3)) {
          this.lastData = arrayOfByte;
          // byte 0 is the frame type, byte 1 the meter event
          if (i == -25) {
            switch (j) {
            case 21:
              localMainActivity.hideStatus();
              localMainActivity.showNotice("试纸拔出");
              break;
            case 17:
              localMainActivity.showStatus("血液已吸入试纸");
              break;
            case 16:
              localMainActivity.showStatus("试纸已经插入，请滴入血液...");
              break;
            case 18:
              int k = 0;
              if (arrayOfByte.length > 3) {
                k = arrayOfByte[3];
              }
              String str4 = "收到倒计时命令。倒计时：" + k;
              localMainActivity.showStatus("倒计时：" + k);
              break;
            case 19:
              localMainActivity.hideStatus();

              int n = (arrayOfByte.length > 3 ? arrayOfByte[3] : 0) & 0xFF;
              String str5 = "收到传送测量结果命令。单位：0，结果：" + n;
              Intent intent = new Intent("com.elmevel.bloodglucosemeter.ACTION_EXTRA_MEASURE");
              intent.putExtra("unit", 0);
              intent.putExtra("bloodGlucose", n);
              localMainActivity.sendBroadcast(intent, 
            		localMainActivity.getPackageName() + ".RECV_BEIT");
              break;
            case 20:
              int m = 0;
              if (arrayOfByte.length > 3) {
                m = arrayOfByte[3] & 0xFF;
              }
              String str6 = "收到错误命令。错误码：" + m;
              switch (m)
              {
              default:
                localMainActivity.showStatus("错误");
                break;
              case 1:
                localMainActivity.showStatus("错误：试纸已经使用过");
                break;
              case 2:
                localMainActivity.showStatus("错误：电池电压过低");
                break;
              case 3:
                localMainActivity.showStatus("错误：测量温度过高");
                break;
              case 4:
                localMainActivity.showStatus("错误：测量温度过低");
                break;
              case 5:
                localMainActivity.showStatus("错误：校准数据错误");
              }
              break;
            }
          }
        }
      }
    }
  }
}
