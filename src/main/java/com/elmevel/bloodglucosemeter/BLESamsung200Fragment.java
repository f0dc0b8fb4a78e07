/*
 * Drives a blood glucose meter over a BLE UART link: it frames outgoing commands, checks incoming
 * packets, and steps through a handshake before measuring or downloading stored records. Every
 * command uses one layout: 0xff 0xfe, a length byte, a checksum byte, a type byte, then the
 * payload. fillChecksum builds that layout and computeChecksum verifies it. Setup is a chain of
 * callbacks: enabling notifications leads to descriptorWrite, which writes a UART init frame, and
 * its write confirmation triggers sendConnectCommand. From there each reply type in
 * onPacketReceived sends the next request: device id, then time sync, then record count. Progress
 * is kept in the statusFlags bits, deviceIdStatus and the record counters, which measurement and
 * syncRecords read before they send anything.
 */
package com.elmevel.bloodglucosemeter;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elmevel.ble.sdk.ConnectionListener;
import com.elmevel.ble.sdk.WIOUtils;
import com.elmevel.ble.sdk.google.BLEBaseFragment;
import com.elmevel.bloodglucosemeter.models.DeviceInfo;
import com.elmevel.bloodglucosemeter.util.BleFormatter;
import com.elmevel.login_sdk.util.ExecutorServiceUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

public class BLESamsung200Fragment extends BLEBaseFragment implements
		BleEventCallback {

	private Handler handler;
	private ConnectionListener connectionListener;

	/** 是否已经连接 */
	boolean connected;
	/** pre-test标示 */
	int statusFlags;
	/** device id请求标示 */
	int deviceIdStatus;

	/**
	 * Total of stored records from the last type 4 reply; recordIndex is the 1-based number of the
	 * record requested next, and the download ends once it passes recordCount.
	 */
	int recordCount;
	int recordIndex;
	/**
	 * True for counts asked for by sendRecordCountQuery, which only reports the number to
	 * MainActivity; syncRecords clears it so the type 4 reply starts the download instead.
	 */
	boolean reportCountToActivity;
	/**
	 * Receives UART payloads from characteristicRead; it is created and started in onCreate and
	 * shut down in onDestroy.
	 */
	private NotifyParserThread uartThread;
	private ProgressDialog messageDialog;
	private ProgressDialog syncProgressDialog;
	/**
	 * True while records are being downloaded; dismissSyncProgress uses it to choose between the
	 * interrupted and the completed message.
	 */
	boolean syncingOffline;
	boolean destroyed;
	/**
	 * Created afresh in showConnectingGUI, so characteristicRead relies on a connection attempt
	 * having started first.
	 */
	DeviceInfo deviceInfo;
	ProgressDialog otaDialog;

	public BLESamsung200Fragment() {
		super(SERVICE_UUIDS);
	}

	/**
	 * Type 0 command with payload 'U' (0x55); with length byte 4 its checksum is 4 + 0 + 0x55 =
	 * 0x59. A CheckStepOneRunnable is posted on handler 2000 ms later, so onCreate must have run
	 * first.
	 */
	final void sendConnectCommand() {
		byte[] cmd = new byte[6];
		cmd[0] = (byte) 0xff;
		cmd[1] = (byte) 0xfe;
		cmd[4] = 0;
		cmd[5] = 'U';

		fillChecksum(cmd);
		WIOUtils.writeData(getMainService(), cmd);
		handler.postDelayed(new CheckStepOneRunnable(this), 2000);
	}

	/** 发送测量记录请求 */
	private void sendRecordRequest(int recordNo) {
		// Type 5 request for one stored record; the number is cast to a byte, so only its low 8
		// bits reach the meter (record 300 goes out as 44).
		byte[] cmd = new byte[6];
		cmd[0] = (byte) 0xff;
		cmd[1] = (byte) 0xfe;
		cmd[4] = 5;
		cmd[5] = (byte) recordNo;

		fillChecksum(cmd);
		WIOUtils.writeData(getMainService(), cmd);
	}

	/**
	 * 
	 * @param maxCount
	 *            总记录数
	 * @param progress
	 *            当前进度
	 */
	final void showSyncProgress(int maxCount, int progress) {
		// The dialog is built once per download with the first maxCount as its maximum; later
		// calls only move the bar, and a hidden dialog is left alone until dismissSyncProgress
		// clears the field.
		if (syncProgressDialog == null) {
			syncProgressDialog = new ProgressDialog(getActivity());
			syncProgressDialog.setTitle(R.string.downloading_offline);
			syncProgressDialog.setIndeterminate(false);
			syncProgressDialog.setCancelable(false);
			syncProgressDialog.setCanceledOnTouchOutside(false);
			syncProgressDialog.setMax(maxCount);
			syncProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			syncProgressDialog.setProgress(progress);
			syncProgressDialog.show();
		} else if (syncProgressDialog.isShowing()) {
			syncProgressDialog.setProgress(progress);
		}
	}

	/** 开始OTA升级 */
	static void startOtaUpdate(BLESamsung200Fragment fragment, String firmwarePath) {
		// Nothing happens unless the base fragment reports STATE_CONNECTED. RSSI reading stops
		// first, then the dialog is configured with a 0 to 100 range but not shown here, and the
		// firmware path goes to the main service with an OtaUpdateCallback built on this fragment.
		if (fragment.getState() == STATE_CONNECTED) {
			fragment.stopReadingRSSI();
			fragment.otaDialog = new ProgressDialog(fragment.getActivity());
			fragment.otaDialog.setTitle(R.string.ota_updating);
			fragment.otaDialog.setIndeterminate(false);
			fragment.otaDialog.setCancelable(false);
			fragment.otaDialog.setCanceledOnTouchOutside(false);
			fragment.otaDialog.setMax(100);
			fragment.otaDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			fragment.getMainService().otaUpdate(firmwarePath, new OtaUpdateCallback(fragment));
		}
	}

	/** 解析血糖仪发来的数据包 */
	static void onPacketReceived(BLESamsung200Fragment fragment, byte[] packet) {
		int unit = 1;
		if (packet == null) {
			return;
		}
		// Missing header bytes read as 0, so a short packet still goes through the checksum test
		// instead of throwing.
		byte checksum = packet.length > 3 ? packet[3] : (byte) 0;
		int type = packet.length > 4 ? packet[4] & 0xff : 0;
		int result = packet.length > 5 ? packet[5] & 0xff : 0;
		// A mismatch is answered with a NAK that echoes the type with payload 0xaa, and the packet
		// is otherwise dropped.
		if (checksum != computeChecksum(packet)) {
			// 校验失败，回复NAK
			byte[] nak = new byte[6];
			nak[0] = (byte) 0xff;
			nak[1] = (byte) 0xfe;
			nak[4] = (byte) type;
			nak[5] = (byte) 0xaa;
			fillChecksum(nak);
			WIOUtils.writeData(fragment.getMainService(), nak);
			return;
		}
		// Types 0 to 6 answer this side's commands and return directly; types 16 to 21 are pushed
		// by the meter during a measurement and each is acknowledged. Only types 19, 20 and 21
		// break out of the switch and reach the final line that clears the measuring bit.
		switch (type) {
		case 0: {
			// A 0x55 result sets bit 1 and chains to the device id request; any other result
			// clears the bit and shows the failure dialog.
			fragment.statusFlags = result == 0x55 ? fragment.statusFlags | 1 : fragment.statusFlags & ~1;
			if ((fragment.statusFlags & 1) == 1) {
				fragment.sendDeviceIdRequest();
				return;
			}
			fragment.showDialog("手机连接血糖仪失败");
			return;
		}
		case 1: {
			// Only 0xA1 lets the handshake continue to time sync; the value is kept so measurement
			// and syncRecords can check it.
			fragment.deviceIdStatus = result;
			if (fragment.deviceIdStatus == 0xA1) {
				fragment.sendTimeSync();
				return;
			}
			fragment.showDialog("DEVICE ID 错误");
			return;
		}
		case 2: {
			// Bit 2 marks a finished time sync; the connecting dialog closes and a count query
			// follows, whose reply goes to MainActivity.
			fragment.statusFlags = result == 0x55 ? fragment.statusFlags | 2 : fragment.statusFlags & ~2;
			if ((fragment.statusFlags & 2) == 2) {
				fragment.closeDialog();
				fragment.showMessage("蓝牙连接成功");
				fragment.sendRecordCountQuery();
				return;
			}
			fragment.showDialog("同步时间失败");
			return;
		}
		case 3: {
			// Bit 4 stays set while a single measurement runs and blocks another measurement or a
			// record sync until result 19, 20 or 21 clears it.
			fragment.statusFlags = result == 0x55 ? fragment.statusFlags | 4 : fragment.statusFlags & ~4;
			if ((fragment.statusFlags & 4) == 4) {
				fragment.showDialog("请插入试纸");
				return;
			}
			fragment.showDialog("启动单次测量失败");
			return;
		}
		case 4: {
			int low = (packet.length > 6 ? packet[6] & 0xff : 0) & 0xff;
			// The count is big-endian in payload bytes 5 and 6, e.g. 0x01, 0x2C gives 256 + 44 =
			// 300.
			fragment.recordCount = (packet.length > 5 ? packet[5] & 0xff : 0) << 8 & 0xff00 | low;
			// Counts asked for by sendRecordCountQuery stop here and only update MainActivity,
			// when that is the hosting activity.
			if (fragment.reportCountToActivity) {
				if (fragment.getActivity() instanceof MainActivity) {
					((MainActivity) fragment.getActivity()).updateRecordCount(fragment.recordCount);
				}
				return;
			}
			// Otherwise the download starts at record 1; a zero count resets the counters and
			// closes any progress dialog.
			if (fragment.recordCount > 0) {
				fragment.syncingOffline = true;
				fragment.recordIndex = 1;
				fragment.sendRecordRequest(fragment.recordIndex);
				fragment.showSyncProgress(fragment.recordCount, fragment.recordIndex);
				return;
			}
			fragment.syncingOffline = false;
			fragment.recordCount = 0;
			fragment.recordIndex = 0;
			fragment.dismissSyncProgress();
			return;
		}
		case 5: {
			// Bytes 5 to 9 carry year, month, day, hour and minute as two-digit numbers; byte 10
			// holds the high bits of the reading and byte 11 its low byte.
			int year = packet.length > 5 ? packet[5] & 0xff : 0;
			int month = packet.length > 6 ? packet[6] & 0xff : 0;
			int day = packet.length > 7 ? packet[7] & 0xff : 0;
			int hour = packet.length > 8 ? packet[8] & 0xff : 0;
			int minute = packet.length > 9 ? packet[9] & 0xff : 0;
			if ((packet.length > 10 ? packet[10] & 0xff : 0) >> 0 >= 0) {
				unit = 0;
			}
			int low = (packet.length > 11 ? packet[11] & 0xff : 0) & 0xff;
			// The reading comes in tenths with the high byte masked to 7 bits, e.g. 0x04, 0x1A
			// gives 1050, which divided by 10 and rounded is 105.
			int value = Math.round((((packet.length > 10 ? packet[10] & 0xff : 0) & 0x7f) << 8 & 0xff00 | low)
					/ 10.0F);
			// Each field is zero-padded to two digits so the string fits yyMMddHHmm, parsed in the
			// default locale and time zone; a parse failure becomes a RuntimeException.
			SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmm", Locale.getDefault());
			long time;
			try {
				time = format.parse(String.format("%02d", Integer.valueOf(year))
						+ String.format("%02d", Integer.valueOf(month))
						+ String.format("%02d", Integer.valueOf(day))
						+ String.format("%02d", Integer.valueOf(hour))
						+ String.format("%02d", Integer.valueOf(minute))).getTime();
			} catch (ParseException e) {
				throw new RuntimeException(e);
			}
			int level = BleFormatter.getLevel(2, value, unit);
			// The record is handed to the shared executor in an OfflineMeasureRunnable, so that
			// work runs off the current thread.
			ExecutorServiceUtil.getInstance().execute(new OfflineMeasureRunnable(fragment, time, value, level, unit));
			// Each record reply requests the next one. After the last, the counters reset and the
			// dialog closes with the completed message, since syncingOffline is already false.
			// clearRecord then sends type 6.
			fragment.recordIndex++;
			if (fragment.recordIndex <= fragment.recordCount) {
				fragment.sendRecordRequest(fragment.recordIndex);
				fragment.showSyncProgress(fragment.recordCount, fragment.recordIndex);
				return;
			}
			fragment.syncingOffline = false;
			fragment.recordCount = 0;
			fragment.recordIndex = 0;
			fragment.dismissSyncProgress();
			fragment.clearRecord();
			return;
		}
		case 6:
			// A 0x55 reply sets bit 8 and queries the count again, and that count is reported to
			// MainActivity.
			fragment.statusFlags = result == 0x55 ? fragment.statusFlags | 8 : fragment.statusFlags & ~8;
			if ((fragment.statusFlags & 8) == 8) {
				fragment.sendRecordCountQuery();
				return;
			}
			fragment.showDialog("删除所有记录失败");
			return;
		case 16:
			fragment.sendAck(type);
			fragment.showDialog("请滴入血液");
			return;
		case 17:
			fragment.sendAck(type);
			fragment.showDialog("血液已吸入试纸");
			return;
		case 18: {
			fragment.sendAck(type);
			// The countdown shown is payload byte 5 as an unsigned number.
			fragment.showDialog("倒计时：" + result);
			return;
		}
		case 19: {
			fragment.sendAck(type);
			fragment.closeDialog();
			// The top bit of byte 5 selects the unit: clear gives unit 0, set keeps the default 1.
			if ((packet.length > 5 ? packet[5] & 0xff : 0) >> 7 == 0) {
				unit = 0;
			}
			// The low 7 bits of byte 5 form the high byte and byte 6 the low byte, in tenths,
			// rounded as for stored records.
			int value = Math.round(((packet.length > 6 ? packet[6] : (byte) 0) & 0xff
					| 0xff00 & ((packet.length > 5 ? packet[5] : (byte) 0) & 0x7f) << 8) / 10.0F);
			Intent intent = new Intent("com.elmevel.bloodglucosemeter.ACTION_EXTRA_MEASURE");
			intent.putExtra("unit", unit);
			intent.putExtra("bloodGlucose", value);
			// The broadcast carries unit and bloodGlucose and reaches only receivers holding the
			// package's RECV_BEIT permission.
			fragment.getActivity().sendBroadcast(intent,
					fragment.getActivity().getPackageName() + ".RECV_BEIT");
			break;
		}
		case 20: {
			fragment.sendAck(type);
			// Result codes 1 to 5 map to specific errors; any other code shows the generic one.
			switch (result) {
			case 1:
				fragment.showDialog("错误：试纸已经使用过");
				break;
			case 2:
				fragment.showDialog("错误：电池电压过低");
				break;
			case 3:
				fragment.showDialog("错误：测量温度过高");
				break;
			case 4:
				fragment.showDialog("错误：测量温度过低");
				break;
			case 5:
				fragment.showDialog("错误：校准数据错误");
				break;
			default:
				fragment.showDialog("错误");
				break;
			}
			break;
		}
		case 21:
			fragment.sendAck(type);
			fragment.showMessage("测量完毕，试纸拔出");
			break;
		default:
			return;
		}
		// 单次测量结束
		fragment.statusFlags &= ~4;
	}

	/** 补全包头和校验值 */
	private static void fillChecksum(byte[] cmd) {
		// Byte 2 holds the length minus the two header bytes and must be set before the checksum,
		// because the sum includes it.
		cmd[2] = (byte) (cmd.length - 2);
		cmd[3] = computeChecksum(cmd);
	}

	/** 计算校验值 */
	private static byte computeChecksum(byte[] packet) {
		// Sums every byte from index 2 except the checksum slot at 3, wrapping at 8 bits; e.g. a
		// 5-byte type 4 query sums 3 + 4 = 7.
		final int num = packet.length;
		byte sum = 0;
		for (int i = 2; i < num; i++) {
			if (i != 3) {
				sum += packet[i];
			}
		}
		return sum;
	}

	/** 请求DEVICE ID */
	final void sendDeviceIdRequest() {
		// Five-byte frame with no payload, type 1 and length byte 3.
		byte[] cmd = new byte[5];
		cmd[0] = (byte) 0xff;
		cmd[1] = (byte) 0xfe;
		cmd[4] = 1;
		fillChecksum(cmd);
		WIOUtils.writeData(getMainService(), cmd);
		// A CheckStatusRunnable runs 2000 ms later on the handler.
		handler.postDelayed(new CheckStatusRunnable(this), 2000);
	}

	/** 发送ACK包 */
	private void sendAck(int ackType) {
		// Acknowledges a meter-pushed packet by echoing its type with payload 'U' (0x55).
		byte[] cmd = new byte[6];
		cmd[0] = (byte) 0xff;
		cmd[1] = (byte) 0xfe;
		cmd[4] = (byte) ackType;
		cmd[5] = 'U';
		fillChecksum(cmd);
		WIOUtils.writeData(getMainService(), cmd);
	}

	final void sendTimeSync() {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int date = calendar.get(Calendar.DATE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);

		byte[] cmd = new byte[11];
		cmd[0] = (byte) 0xff;
		cmd[1] = (byte) 0xfe;
		cmd[4] = 2;
		// Takes the two-digit year from the decimal string; Calendar.MONTH is zero-based, hence
		// the +1 below.
		cmd[5] = (byte) Integer.parseInt(String.valueOf(year).substring(2)); // 年，2位
		cmd[6] = (byte) (month + 1); // 月
		cmd[7] = (byte) date;
		cmd[8] = (byte) hour;
		cmd[9] = (byte) minute;
		cmd[10] = (byte) second;

		fillChecksum(cmd);
		WIOUtils.writeData(getMainService(), cmd);
		// CheckStepTwoRunnable runs 2000 ms later on the handler.
		handler.postDelayed(new CheckStepTwoRunnable(this), 2000);
	}
	/** 发送记录总数请求 */
	final void sendRecordCountQuery() {
		// Marks the coming type 4 reply as count-only, so it does not start a download.
		reportCountToActivity = true;
		byte[] cmd = new byte[5];
		cmd[0] = (byte) 0xff;
		cmd[1] = (byte) 0xfe;
		cmd[4] = 4;
		fillChecksum(cmd);
		WIOUtils.writeData(getMainService(), cmd);
	}

	final void dismissSyncProgress() {
		// Only a showing dialog is dismissed and dropped, so the message appears once per download
		// and the next showSyncProgress builds a new dialog with the new total.
		if (syncProgressDialog != null && syncProgressDialog.isShowing()) {
			syncProgressDialog.dismiss();
			syncProgressDialog = null;
			if (syncingOffline) {
				showMessage("上传离线数据中断");
			} else {
				showMessage("上传离线数据完成");
			}
		}
	}

	@Override
	public void characteristicRead(UUID charc_uuid, byte[] bdata) {
		// Device information strings are decoded as UTF-8 into deviceInfo; once
		// deviceInfo.isComplete() is true and the device offers the OTA service, a version check
		// thread starts.
		if (MODEL_NUMBER_UUID.equals(charc_uuid)
				|| SERIAL_NUMBER_UUID.equals(charc_uuid)
				|| FIRMWARE_REVISION_UUID.equals(charc_uuid)
				|| MANUFACTURER_NAME_UUID.equals(charc_uuid)) {
			// Device Info
			if (MODEL_NUMBER_UUID.equals(charc_uuid)) {
				deviceInfo.modelNumber = BleFormatter.bytesToString(bdata, "UTF-8");
			} else if (SERIAL_NUMBER_UUID.equals(charc_uuid)) {
				deviceInfo.serialNumber = BleFormatter.bytesToString(bdata, "UTF-8");
			} else if (FIRMWARE_REVISION_UUID.equals(charc_uuid)) {
				deviceInfo.firmwareRevision = BleFormatter.bytesToString(bdata, "UTF-8");
			} else if (MANUFACTURER_NAME_UUID.equals(charc_uuid)) {
				deviceInfo.manufacturerName = BleFormatter.bytesToString(bdata, "UTF-8");
			}
			if (deviceInfo.isComplete()) {
				if (getMainService() != null && getDevice() != null
						&& getMainService().isRemoteDeviceSupportsService(OTA_SERVICE_UUID)) {
					new OtaVersionCheckThread(this).start();
				}
			}
		} else if (UART_NOTIFY_UUID.equals(charc_uuid)
				&& bdata != null
				&& bdata.length > 2
				&& bdata[0] == 0x21
				&& bdata[1] >= 0
				&& bdata[1] <= bdata.length - 2) {
			// UART frames are 0x21, a payload length, then the payload; the length must be
			// non-negative and fit after the two header bytes, or the frame is ignored. Only the
			// payload is queued.
			byte[] temp = new byte[bdata[1]];
			System.arraycopy(bdata, 2, temp, 0, bdata[1]);
			uartThread.enqueue(temp);
		}
	}

	@Override
	public void characteristicWrite(UUID charc_uuid, byte[] bdata) {
		// Confirmation of the 4-byte init frame written in descriptorWrite is where the meter
		// handshake starts.
		if (UART_WRITE_UUID.equals(charc_uuid)) {
			if (bdata.length == 4 && bdata[0] == 0x21
					&& bdata[1] == 0x01) {
				// init完毕
				sendConnectCommand();
			}
		}
	}

	public void clearRecord() {
		// Type 6 command with no payload; its reply is handled in onPacketReceived.
		byte[] cmd = new byte[5];
		cmd[0] = (byte) 0xff;
		cmd[1] = (byte) 0xfe;
		cmd[4] = 6;
		fillChecksum(cmd);
		WIOUtils.writeData(getMainService(), cmd);
	}

	public void closeDialog() {
		if (messageDialog != null && messageDialog.isShowing()) {
			messageDialog.dismiss();
		}
	}

	@Override
	public void connect() {
		super.connect();
	}

	@Override
	public void descriptorWrite(UUID char_uuid, byte[] bdata, int state) {
		// Any failed descriptor write drops the connection.
		if (state == BluetoothGatt.GATT_SUCCESS) {
			if (char_uuid.equals(UART_NOTIFY_UUID)) {
				// UART notifications are now live: queued data and all handshake state are reset
				// before the init frame is written.
				connected = true;
				uartThread.clear();
				if (connectionListener != null) {
					connectionListener.onConnected();
				}
				statusFlags = 0;
				deviceIdStatus = 0;
				recordCount = 0;
				recordIndex = 0;
				syncingOffline = false;

				byte[] uart_init_cmd = new byte[]{0x21, 0x01, 0x03, 0x01};
				// The write result is only logged; the handshake continues from
				// characteristicWrite.
				boolean uart_init_write = getMainService().writeCharacteristic(WIOUtils.UART_SERVICE_UUID,
						WIOUtils.UART_WRITE_UUID, uart_init_cmd, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
				Log.d("WIOUtils", "UART_init:" + WIOUtils.toHexString(uart_init_cmd) + ","
						+ uart_init_write);
			}
		} else {
			getMainService().disconnect();
		}
	}

	@Override
	public void disconnect() {
		super.disconnect();
	}

	/** 开始测量 */
	public void measurement() {
		// Checks run in handshake order and stop at the first unmet step with a message, without
		// resending anything.
		if ((statusFlags & 1) != 1) {
			// 等待校验同步结束
			showMessage("手机连接血糖仪失败或者正在连接中，请稍后再试...");
			return;
		}
		if (deviceIdStatus != 0xA1) {
			// 等待device id请求结束
			showMessage("DEVICE ID 错误");
			return;
		}
		if ((statusFlags & 2) != 2) {
			// 等待时间同步结束
			showMessage("同步时间失败或者正在连接中，请稍后再试...");
			return;
		}

		// With bit 4 set, a measurement is already running. Otherwise a type 3 command starts one,
		// and CheckStepThreeRunnable runs 2000 ms later.
		if ((statusFlags & 4) == 4) {
			showMessage("单次测量中...");

		} else {
			byte[] cmd = new byte[5];
			cmd[0] = (byte) 0xff;
			cmd[1] = (byte) 0xfe;
			cmd[4] = 3;
			fillChecksum(cmd);
			WIOUtils.writeData(getMainService(), cmd);

			handler.postDelayed(new CheckStepThreeRunnable(this), 2000);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler and the parser thread must exist before any command or notification, since
		// the send methods post on handler and characteristicRead enqueues to uartThread.
		handler = new Handler();
		destroyed = false;
		uartThread = new NotifyParserThread(this);
		uartThread.start();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The fragment has no visible layout and returns an empty View.
		return new View(getActivity());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyed = true;
		// Stops the parser thread along with the fragment.
		uartThread.shutdown();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void rssiRead(int rssi) {
	}

	@Override
	public void processWIONotify(byte[] frame) {
		onPacketReceived(this, frame);
	}

	public void setConnectionListener(ConnectionListener l) {
		connectionListener = l;
	}

	@Override
	public void setGUI() {
	}

	@Override
	public void showConnectedGUI() {
		// Enabling UART notifications leads to descriptorWrite, which continues the setup.
		Log.d("WIOUtils", "enableNotification:"
				+ getMainService().enableNotification(true, WIOUtils.UART_SERVICE_UUID, WIOUtils.UART_NOTIFY_UUID));
	}

	@Override
	public void showConnectingGUI() {
		deviceInfo = new DeviceInfo();
		showDialog("蓝牙连接中...");
	}

	public void showDialog(String text) {
		// One dialog is reused for all status text; if it is already showing only its message
		// changes, otherwise it is shown again with the new text.
		if (messageDialog == null) {
			messageDialog = new ProgressDialog(getActivity());
			messageDialog.setCancelable(true);
			messageDialog.setCanceledOnTouchOutside(true);
		} else {
			if (messageDialog.isShowing()) {
				messageDialog.setMessage(text);
				return;
			}
		}
		messageDialog.setMessage(text);
		messageDialog.show();
	}

	@Override
	public void showDisconnectedGUI() {
		// Clears the connected state and queued data. An interrupted download is reported through
		// dismissSyncProgress, and MainActivity's record count is reset to 0.
		connected = false;
		uartThread.clear();
		closeDialog();
		showMessage("蓝牙已断开");
		dismissSyncProgress();
		if (connectionListener != null) {
			connectionListener.onDisconnected();
		}
		// 关闭ota升级对话框
		if (otaDialog != null && otaDialog.isShowing()) {
			otaDialog.dismiss();
		}
		if (getActivity() instanceof MainActivity) {
			((MainActivity) getActivity()).updateRecordCount(0);
		}
	}

	public void syncRecords() {
		// Unlike measurement, each unmet step is re-sent before the message, so a later call can
		// proceed once its reply arrives.
		if ((statusFlags & 1) != 1) {
			sendConnectCommand();
			// 等待校验同步结束
			showMessage("手机连接血糖仪失败或者正在连接中，请稍后再试...");
			return;
		}
		if (deviceIdStatus != 0xA1) {
			sendDeviceIdRequest();
			// 等待device id请求结束
			showMessage("DEVICE ID 错误");
			return;
		}
		if ((statusFlags & 2) != 2) {
			sendTimeSync();
			// 等待时间同步结束
			showMessage("同步时间失败或者正在连接中，请稍后再试...");
			return;
		}
		if ((statusFlags & 4) == 4) {
			// 等待测量结束
			showMessage("单次测量中，请稍后再试...");
			return;
		}
		// Blocks a second download while one is running.
		if (syncingOffline) {
			// 同步进行中
			showMessage("正在同步记录中，请稍等");
			return;
		}

		// Clearing the flag makes the type 4 reply start downloading records instead of only
		// reporting the count.
		reportCountToActivity = false;
		byte[] cmd = new byte[5];
		cmd[0] = (byte) 0xff;
		cmd[1] = (byte) 0xfe;
		cmd[4] = 4;
		fillChecksum(cmd);
		WIOUtils.writeData(getMainService(), cmd);
	}
}
