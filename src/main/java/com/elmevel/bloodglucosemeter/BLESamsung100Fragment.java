/*
 * Drives a blood glucose meter over a BLE UART link: requests are framed as 0xFF 0xFE, a length
 * byte, an additive checksum, a command and a payload, and are written through WIOUtils, while
 * replies arrive as UART notifications whose payloads are queued to a parser thread and handled in
 * handlePacket, reached through processWIONotify. Connecting runs as a chain: showConnectedGUI
 * enables notifications, descriptorWrite resets state and writes the UART init frame,
 * characteristicWrite then starts the handshake, and each reply in handlePacket issues the next
 * request (device id, time sync, record count). statusFlags, deviceId and the record counters are
 * shared by that chain and by measurement and syncRecords, which refuse to send until the earlier
 * steps have set them.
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

public class BLESamsung100Fragment extends BLEBaseFragment implements BloodGlucoseConstants {
	
	/**
	 * Command codes placed at frame index 4; replies echo the code there, so handlePacket switches
	 * on the same values.
	 */
	private static final int GET_STATE = 0x03;
	private static final int SYNC_TIME = 0x02;
	private static final int GET_RECORD_COUNT = 0x04;
	private static final int CLEAR_RECORD = 0x06;
	/**
	 * Receives the UART payloads copied out in characteristicRead; created and started in
	 * onCreate, cleared on connect and disconnect, shut down in onDestroy.
	 */
	private NotifyParserThread uartThread;

	
    private ConnectionListener connectionListener;

    boolean destroyed;
    /**
     * Created in onCreate and used only to schedule the 2-second timeout runnables posted after
     * handshake, device id, time sync and measurement requests.
     */
    private Handler handler;
   
	/**
	 * messageDialog is reused by showDialog and closeDialog; syncProgressDialog exists only during
	 * an offline sync and is nulled on dismissal so the next sync gets a fresh maximum.
	 */
	private ProgressDialog messageDialog, syncProgressDialog;

	public BLESamsung100Fragment() {
		super(SERVICE_UUIDS);
	}
	

	
	/**
	 * Sends command 0 with payload 0x55; its reply is handled by case 0 of handlePacket, and a
	 * HandshakeTimeout bound to this fragment is posted 2 s later.
	 */
	void startHandshake() {
        byte[] data = new byte[6];
        data[0] = (byte) 0xFF;
        data[1] = (byte) 0xFE;
        data[2] = (byte) 4;
        data[3] = (byte) 0x00;
        data[4] = (byte) 0;
        data[5] = (byte) 0x55;
        fillChecksum(data);
        WIOUtils.writeData(getMainService(), data);
        handler.postDelayed(new HandshakeTimeout(this), 2000);
	}
	
    /**
     * Bit 1 means handshake accepted, 2 time synced, 4 a single measurement running, 8 the last
     * clear accepted; handlePacket sets a bit on a 0x55 result and clears it otherwise, and
     * descriptorWrite resets all to 0.
     */
    int statusFlags;
    /**
     * Must equal 0xA1 before time sync, measurement or record sync proceed.
     */
    int deviceId;
    /**
     * Number of stored records from the last count reply; recordIndex is the 1-based record being
     * requested, so a sync of N records asks for 1 through N.
     */
    int recordCount;
    int recordIndex;
	DeviceInfo deviceInfo;
    ProgressDialog otaDialog;
    boolean connected;
    /**
     * Chooses what a record-count reply does: true (set by requestRecordCount) only reports the
     * count to MainActivity, false (set by syncRecords) starts downloading records.
     */
    boolean fetchCountOnly;
    /**
     * True from the first record request until the last record arrives; dismissSyncProgress reads
     * it to tell an interrupted sync from a finished one, and syncRecords refuses to start another
     * while it is set.
     */
    boolean syncingOffline;
	
	/**
	 * Asks for one stored record with command 5 and the index as payload; the reply arrives as
	 * case 5 of handlePacket, which requests the following index.
	 */
	private void requestRecord(int record) {
        byte[] data = new byte[6];
        data[0] = (byte) 0xFF;
        data[1] = (byte) 0xFE;
        data[2] = (byte) 4;
        data[3] = (byte) 0x00;
        data[4] = (byte) 0x05;
        data[5] = (byte) record;
        fillChecksum(data);
        WIOUtils.writeData(getMainService(), data);
	}
	
	/**
	 * The first call creates and shows the dialog with total as its fixed maximum; later calls
	 * only move the bar, and only while it is still showing. Example: a count of 12 gives a 0..12
	 * bar starting at 1.
	 */
	void showSyncProgress(int total,int progress){
		if(syncProgressDialog == null){
			syncProgressDialog = new ProgressDialog(getActivity());
			syncProgressDialog.setTitle(R.string.sync_offline_records);
			syncProgressDialog.setIndeterminate(false);
			syncProgressDialog.setCancelable(false);
			syncProgressDialog.setCanceledOnTouchOutside(false);
			syncProgressDialog.setMax(total);
			syncProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			syncProgressDialog.setProgress(progress);
			syncProgressDialog.show();
		}else if(syncProgressDialog.isShowing()){
			syncProgressDialog.setProgress(progress);
		}
	}

	/**
	 * Acts only while connected: RSSI reading is stopped and the OTA dialog is configured with a
	 * 0..100 range before the main service starts the update with the firmware and a
	 * FirmwareUpdateCallback bound to the fragment; the dialog is not shown here.
	 */
	static void startOtaUpdate(BLESamsung100Fragment fragment, String firmware) {
		if (fragment.getState() == STATE_CONNECTED) {
			fragment.stopReadingRSSI();
			fragment.otaDialog = new ProgressDialog(fragment.getActivity());
			fragment.otaDialog.setTitle(R.string.ota_updating);
			fragment.otaDialog.setIndeterminate(false);
			fragment.otaDialog.setCancelable(false);
			fragment.otaDialog.setCanceledOnTouchOutside(false);
			fragment.otaDialog.setMax(100);
			fragment.otaDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			fragment.getMainService().otaUpdate(firmware, new FirmwareUpdateCallback(fragment));
		}
	}

	/**
	 * Index 3 is read as the checksum, index 4 as the command and index 5 as the first result
	 * byte, with any missing byte taken as 0. A frame whose checksum does not match is answered
	 * with the same command and result 0xAA; otherwise the command selects a step of the connect
	 * chain, a record download or a measurement event.
	 */
	static void handlePacket(BLESamsung100Fragment fragment, byte[] data) {
		// Unit defaults to 1; cases 5 and 19 may switch it to 0 from the payload.
		int unit = 1;
		if (data == null) {
			return;
		}
		byte checksum = data.length > 3 ? data[3] : 0;
		int cmd = data.length > 4 ? data[4] & 0xff : 0;
		int result = data.length > 5 ? data[5] & 0xff : 0;
		// The received frame is summed the same way as outgoing frames, skipping index 3.
		if (checksum != computeChecksum(data)) {
			// checksum mismatch: answer the command with 0xAA
			byte[] nak = new byte[6];
			nak[0] = (byte) 0xFF;
			nak[1] = (byte) 0xFE;
			nak[4] = (byte) cmd;
			nak[5] = (byte) 0xAA;
			fillChecksum(nak);
			WIOUtils.writeData(fragment.getMainService(), nak);
			return;
		}
		switch (cmd) {
			case 0: {
				// A 0x55 handshake reply moves the chain on to the device id request.
				fragment.statusFlags = result == 0x55 ? fragment.statusFlags | 1 : fragment.statusFlags & ~1;
				if ((fragment.statusFlags & 1) == 1) {
					fragment.requestDeviceId();
					return;
				}
				fragment.showDialog("手机连接血糖仪失败");
				return;
			}
			case 1: {
				fragment.deviceId = result;
				if (fragment.deviceId == 0xA1) {
					fragment.syncTime();
					return;
				}
				fragment.showDialog("DEVICE ID 错误");
				return;
			}
			case SYNC_TIME: {
				fragment.statusFlags = result == 0x55 ? fragment.statusFlags | 2 : fragment.statusFlags & ~2;
				if ((fragment.statusFlags & 2) == 2) {
					// Time synced closes the connecting dialog; requestRecordCount sets
					// fetchCountOnly, so the count reply only updates MainActivity.
					fragment.closeDialog();
					fragment.showMessage("蓝牙连接成功");
					fragment.requestRecordCount();
					return;
				}
				fragment.showDialog("同步时间失败");
				return;
			}
			case GET_STATE: {
				fragment.statusFlags = result == 0x55 ? fragment.statusFlags | 4 : fragment.statusFlags & ~4;
				if ((fragment.statusFlags & 4) == 4) {
					fragment.showDialog("请插入试纸");
					return;
				}
				fragment.showDialog("启动单次测量失败");
				return;
			}
			case GET_RECORD_COUNT: {
				int low = (data.length > 6 ? data[6] & 0xff : 0) & 0xff;
				// The count is big-endian in indexes 5 and 6: 0x01, 0x2C gives 256 + 44 = 300.
				fragment.recordCount = (((data.length > 5 ? data[5] & 0xff : 0) << 8) & 0xff00) | low;
				if (fragment.fetchCountOnly) {
					if (fragment.getActivity() instanceof MainActivity) {
						((MainActivity) fragment.getActivity()).updateRecordCount(fragment.recordCount);
					}
					return;
				}
				// A nonzero count during syncRecords starts the download at record 1 and opens the
				// progress bar.
				if (fragment.recordCount > 0) {
					fragment.syncingOffline = true;
					fragment.recordIndex = 1;
					fragment.requestRecord(fragment.recordIndex);
					fragment.showSyncProgress(fragment.recordCount, fragment.recordIndex);
					return;
				}
				// Zero records ends the sync at once and closes any progress dialog.
				fragment.syncingOffline = false;
				fragment.recordCount = 0;
				fragment.recordIndex = 0;
				fragment.dismissSyncProgress();
				return;
			}
			case 5: {
				int year = data.length > 5 ? data[5] & 0xff : 0;
				int month = data.length > 6 ? data[6] & 0xff : 0;
				int day = data.length > 7 ? data[7] & 0xff : 0;
				int hour = data.length > 8 ? data[8] & 0xff : 0;
				int minute = data.length > 9 ? data[9] & 0xff : 0;
				int high = data.length > 10 ? data[10] & 0xff : 0;
				if ((high >> 0) >= 0) {
					unit = 0;
				}
				int low = (data.length > 11 ? data[11] & 0xff : 0) & 0xff;
				// The reading is big-endian in indexes 10 and 11 with the top bit masked off, in
				// tenths: 0x04, 0x4C gives 1100, rounded to 110.
				int value = Math.round(((((high & 0x7f) << 8) & 0xff00) | low) / 10.0F);
				// Each date field is zero-padded to two digits and concatenated as yyMMddHHmm,
				// then parsed in the default time zone; a parse failure is rethrown unchecked.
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
				// The record is handed to the shared executor as an OfflineRecordRunnable, so this
				// method does not wait for it.
				ExecutorServiceUtil.getInstance().execute(new OfflineRecordRunnable(fragment, time, value, level, unit));
				fragment.recordIndex++;
				// Example: with recordCount 3, records 1, 2 and 3 are requested; after the third
				// reply recordIndex becomes 4 and the sync ends.
				if (fragment.recordIndex <= fragment.recordCount) {
					fragment.requestRecord(fragment.recordIndex);
					fragment.showSyncProgress(fragment.recordCount, fragment.recordIndex);
					return;
				}
				// syncingOffline is cleared before dismissSyncProgress so it reports completion;
				// clearRecord then erases the meter's records, and its reply refreshes the count.
				fragment.syncingOffline = false;
				fragment.recordCount = 0;
				fragment.recordIndex = 0;
				fragment.dismissSyncProgress();
				fragment.clearRecord();
				return;
			}
			case CLEAR_RECORD:
				// A 0x55 clear reply triggers requestRecordCount, which refreshes the count shown
				// by MainActivity.
				fragment.statusFlags = result == 0x55 ? fragment.statusFlags | 8 : fragment.statusFlags & ~8;
				if ((fragment.statusFlags & 8) == 8) {
					fragment.requestRecordCount();
					return;
				}
				fragment.showDialog("删除所有记录失败");
				return;
			// Events 16 to 18 come from the meter during a measurement; each is acknowledged with
			// 0x55 before the dialog is updated, and 18 shows the result byte as a countdown.
			case 16:
				fragment.sendAck(cmd);
				fragment.showDialog("请滴入血液");
				return;
			case 17:
				fragment.sendAck(cmd);
				fragment.showDialog("血液已吸入试纸");
				return;
			case 18: {
				fragment.sendAck(cmd);
				fragment.showDialog("倒计时：" + result);
				return;
			}
			case 19: {
				fragment.sendAck(cmd);
				fragment.closeDialog();
				// The top bit of index 5 selects the unit: 0 gives unit 0, 1 keeps unit 1; the
				// remaining 15 bits with index 6 are the reading in tenths.
				if (((data.length > 5 ? data[5] & 0xff : 0) >> 7) == 0) {
					unit = 0;
				}
				int value = Math.round((((data.length > 6 ? data[6] : 0) & 0xff)
						| (0xff00 & (((data.length > 5 ? data[5] : 0) & 0x7f) << 8))) / 10.0F);
				// The broadcast reaches only receivers holding the package's RECV_BEIT permission.
				Intent intent = new Intent("com.elmevel.bloodglucosemeter.ACTION_EXTRA_MEASURE");
				intent.putExtra("unit", unit);
				intent.putExtra("bloodGlucose", value);
				fragment.getActivity().sendBroadcast(intent,
						fragment.getActivity().getPackageName() + ".RECV_BEIT");
				break;
			}
			case 20: {
				fragment.sendAck(cmd);
				// Result codes 1 to 5 map to specific errors; any other code shows a generic one.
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
				fragment.sendAck(cmd);
				fragment.showMessage("测量完毕，试纸拔出");
				break;
			default:
				return;
		}
		// the single measurement has ended
		fragment.statusFlags &= ~4;
	}
	
	
	/**
	 * Must run after the payload is filled: index 2 is overwritten with the frame length minus the
	 * two header bytes, then index 3 with the checksum over that length.
	 */
	private static void fillChecksum(byte[] data) {
        data[2] = (byte) (data.length - 2);
        data[3] = computeChecksum(data);
    }
	
	/**
	 * Adds each byte from index 2 to the end, except index 3, and keeps the low 8 bits; signed and
	 * unsigned addition give the same low byte. Example: the handshake frame sums 4 + 0 + 0x55 =
	 * 0x59.
	 */
	private static byte computeChecksum(byte[] data) {
        int checksum = 0;
        int length = data.length;
        int pos = 2;
        while (pos < length) {
            if (pos != 3) {
                checksum += data[pos];
            }
            pos++;
        }
        return (byte) checksum;
    }

	/**
	 * Command 1 with no payload; fillChecksum gives length 3 and checksum 3 + 1 = 4. Case 1 of
	 * handlePacket handles the reply, and a DeviceIdTimeout is posted 2 s later.
	 */
	void requestDeviceId() {
        byte[] data = new byte[5];
        data[0] = (byte) 0xFF;
        data[1] = (byte) 0xFE;
        data[2] = (byte) 3;
        data[3] = (byte) 0x00;
        data[4] = (byte) 0x01;
        fillChecksum(data);
        WIOUtils.writeData(getMainService(), data);
        handler.postDelayed(new DeviceIdTimeout(this), 2000);
	}

    /**
     * Echoes a meter-initiated event code with result 0x55, the value the meter itself uses for
     * success.
     */
    private void sendAck(int cmd) {
        byte[] data = new byte[6];
        data[0] = (byte) 0xFF;
        data[1] = (byte) 0xFE;
        data[2] = (byte) 4;
        data[3] = (byte) 0x00;
        data[4] = (byte) cmd;
        data[5] = (byte) 0x55;
        fillChecksum(data);
        WIOUtils.writeData(getMainService(), data);
    }
	
	/**
	 * Sends command 2 with six one-byte fields: two-digit year, month, day, hour, minute and
	 * second; a SyncTimeTimeout is posted 2 s later.
	 */
	void syncTime(){
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int date = calendar.get(Calendar.DATE);
		int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		byte[] data = new byte[11];
		data[0] = (byte) 0xFF;
        data[1] = (byte) 0xFE;
        data[2] = (byte) 9;
        data[3] = (byte) 0x00;
        data[4] = (byte) SYNC_TIME;
        // substring(2) keeps the last two digits of a four-digit year.
        data[5] = (byte) Integer.parseInt(String.valueOf(year).substring(2));
        // Calendar.MONTH counts from 0, the frame from 1.
        data[6] = (byte) (month + 1);
        data[7] = (byte) date;
        data[8] = (byte) hourOfDay;
        data[9] = (byte) minute;
        data[10] = (byte) second;
        fillChecksum(data);
        WIOUtils.writeData(getMainService(), data);
        handler.postDelayed(new SyncTimeTimeout(this), 2000);
	}
	
	/**
	 * Used after time sync and after a clear; setting fetchCountOnly makes the reply only update
	 * the displayed count.
	 */
	void requestRecordCount(){
		fetchCountOnly = true;
		byte[] data = new byte[5];
		data[0] = (byte) 0xFF;
		data[1] = (byte) 0xFE;
		data[2] = (byte) 3;
		data[3] = (byte) 0x00;
		data[4] = (byte) GET_RECORD_COUNT;
		fillChecksum(data);
		WIOUtils.writeData(getMainService(),data);
	}
	
	/**
	 * Acts only while the dialog is showing; the message depends on syncingOffline, and nulling
	 * the field makes showSyncProgress build a new dialog with the next total.
	 */
	void dismissSyncProgress() {
		if (syncProgressDialog != null && syncProgressDialog.isShowing()) {
			syncProgressDialog.dismiss();
			syncProgressDialog = null;
			if(syncingOffline){
				showMessage("上传离线数据中断");
			}else{
				showMessage("上传离线数据完成");
			}
		}
	}

	@Override
	public void characteristicRead(UUID uuid, byte[] data) {
		
		// The four device-information reads fill the DeviceInfo created in showConnectingGUI; once
		// isComplete reports true, a FirmwareCheckThread starts only if the meter offers the OTA
		// service.
		if (MODEL_NUMBER_UUID.equals(uuid)
				|| SERIAL_NUMBER_UUID.equals(uuid)
				|| FIRMWARE_REVISION_UUID.equals(uuid)
				|| MANUFACTURER_NAME_UUID.equals(uuid)) {
			if (MODEL_NUMBER_UUID.equals(uuid)) {
				deviceInfo.modelNumber = BleFormatter.bytesToString(data, "UTF-8");
			} else if (SERIAL_NUMBER_UUID.equals(uuid)) {
				deviceInfo.serialNumber = BleFormatter.bytesToString(data, "UTF-8");
			} else if (FIRMWARE_REVISION_UUID.equals(uuid)) {
				deviceInfo.firmwareRevision = BleFormatter.bytesToString(data, "UTF-8");
			} else if (MANUFACTURER_NAME_UUID.equals(uuid)) {
				deviceInfo.manufacturerName = BleFormatter.bytesToString(data, "UTF-8");
			}
			if (deviceInfo.isComplete() && getMainService() != null && getDevice() != null) {
                if (getMainService().isRemoteDeviceSupportsService(OTA_SERVICE_UUID)) {
                    new FirmwareCheckThread(this).start();
                }
			}
		} else if(UART_NOTIFY_UUID.equals(uuid)){
			// Notifications are 0x21, a payload length, then the payload, which is queued only
			// when the length fits. Example: 0x21 0x05 and five bytes queues those five; data[1]
			// is signed, so lengths above 127 read as negative and are dropped.
			if (data != null && data.length > 2) {
				if(data[0] == (byte) 0x21){
					int dataLength = data[1];
					if (dataLength >= 0 && dataLength <= data.length - 2) {
						byte[] buffer = new byte[dataLength];
						System.arraycopy(data, 2, buffer, 0, dataLength);
						uartThread.enqueue(buffer);
					}
				}
            }
		}
	}

	@Override
	public void characteristicWrite(UUID uuid, byte[] data) {
		// A 4-byte write starting 0x21 0x01 is the UART init frame from descriptorWrite; once it
		// is reported written, the handshake begins.
		if(UART_WRITE_UUID.equals(uuid)){
			if(data.length == 4){
				if(data[0] == (byte)0x21 && (data[1] == (byte)0x01)){
					startHandshake();
				}
			}
		}
	}
	
	public void clearRecord(){
		byte[] data = new byte[5];
		data[0] = (byte)0xFF;
		data[1] = (byte)0xFE;
		data[2] = (byte)0x03;
		data[3] = (byte)0x00;
		data[4] = (byte)CLEAR_RECORD;
		fillChecksum(data);
		WIOUtils.writeData(getMainService(), data);
	}
	
	public void closeDialog() {
		if(messageDialog != null && messageDialog.isShowing()){
			messageDialog.dismiss();
		}
	}
	
	
	@Override
	public void connect() {
		super.connect();
	}
	
	@Override
	public void descriptorWrite(UUID uuid, byte[] value,
			int status) {
		// A failed descriptor write drops the link; a successful one on the notify characteristic
		// resets all per-connection state before writing the init frame without response.
		if (status != BluetoothGatt.GATT_SUCCESS) {
			getMainService().disconnect();
		} else if(uuid.equals(UART_NOTIFY_UUID)){
			connected = true;
			uartThread.clear();
			if(connectionListener != null){
				connectionListener.onConnected();
			}
			statusFlags = 0;
			deviceId = 0;
			recordCount = 0;
			recordIndex = 0;
			syncingOffline = false;
			
			//UART_init
			byte[] init = new byte[4];
			init[0] = 0x21;
			init[1] = 0x01;
			init[2] = 3;
			init[3] = 0x01;
			boolean isWriteSucess = getMainService().writeCharacteristic(WIOUtils.UART_SERVICE_UUID, WIOUtils.UART_WRITE_UUID, init, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
			Log.d("WIOUtils","UART_init:" +WIOUtils.toHexString(init) +","+isWriteSucess);
		}
	}
	
	@Override
	public void disconnect() {
		super.disconnect();
	}
	/**
	 * Checks the connect chain in order (handshake, device id, time sync) and that no measurement
	 * is running, showing the first failing reason; otherwise sends GET_STATE, whose 0x55 reply
	 * sets bit 4 until event 19, 20 or 21 clears it.
	 */
	public void measurement() {
		if ((this.statusFlags & 1) != 1) {
			showMessage("手机连接血糖仪失败或者正在连接中，请稍后再试...");
		} else {
			if (this.deviceId != 0xA1) {
				showMessage("DEVICE ID 错误");
			} else {
				if ((this.statusFlags & 2) != 2) {
					showMessage("同步时间失败或者正在连接中，请稍后再试...");
				} else {
					if ((this.statusFlags & 4) == 4) {
						showMessage("单次测量中...");
					} else {
						byte[] data = new byte[5];
						data[0] = (byte) 0xFF;
						data[1] = (byte) 0xFE;
						data[2] = (byte) 3;
						data[3] = (byte) 0x00;
						data[4] = (byte) GET_STATE;
						fillChecksum(data);
						WIOUtils.writeData(getMainService(), data);
						handler.postDelayed(new MeasureTimeout(this), 2000);
					}
				}
			}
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
		// Bound to the looper of the thread running onCreate, so the timeout runnables run there.
		handler = new Handler();
		destroyed = false;
		uartThread = new NotifyParserThread(this);
		uartThread.start();
	}
	
	@Override
	public View onCreateView(LayoutInflater layoutInflater,
			ViewGroup viewGroup, Bundle savedInstanceState) {
		// The fragment has no layout of its own; all feedback goes through dialogs and messages.
		return new View(getActivity());
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyed = true;
		// Stops the parser thread started in onCreate.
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
		handlePacket(this, frame);
	}
	
	public void setConnectionListener(ConnectionListener connectionListener) {
		this.connectionListener = connectionListener;
	}
	
	@Override
	public void setGUI() {
	}
	
	@Override
	public void showConnectedGUI() {
		// The result of enabling notifications arrives in descriptorWrite, which continues the
		// connect chain.
		boolean isEnableNotify = (getMainService().enableNotification(true, WIOUtils.UART_SERVICE_UUID, WIOUtils.UART_NOTIFY_UUID));
		Log.d("WIOUtils","enableNotification:" + isEnableNotify);
	}
	
	@Override
	public void showConnectingGUI() {
		// A fresh DeviceInfo per connection attempt, so characteristicRead fills a new one.
		deviceInfo = new DeviceInfo();
		showDialog("蓝牙连接中...");
	}
	/**
	 * The dialog is created once and reused; if it is already showing only its message changes.
	 */
	public void showDialog(String msg) {
		if(messageDialog == null){
			messageDialog = new ProgressDialog(getActivity());
			messageDialog.setCancelable(true);
			messageDialog.setCanceledOnTouchOutside(true);
		}else if(messageDialog.isShowing()){
			messageDialog.setMessage(msg);
			return;
		}
		messageDialog.setMessage(msg);
		messageDialog.show();
	}
	
	@Override
	public void showDisconnectedGUI() {
		// syncingOffline is left as it was, so dismissSyncProgress reports an unfinished sync as
		// interrupted; descriptorWrite resets it on the next connection.
		connected = false;
		uartThread.clear();
		this.closeDialog();
		this.showMessage("蓝牙已断开");
		dismissSyncProgress();
		
		if(connectionListener != null){
			connectionListener.onDisconnected();
		}
        if (otaDialog != null && otaDialog.isShowing()) {
            otaDialog.dismiss();
        }
        
        // The shown record count drops to 0 while disconnected.
        if(getActivity() instanceof MainActivity){
        	((MainActivity)getActivity()).updateRecordCount(0);
        }
	}

	/**
	 * Unlike measurement, a missing earlier step is retried (handshake, device id or time sync)
	 * alongside the message; when all are done and nothing is running, GET_RECORD_COUNT is sent
	 * with fetchCountOnly false so the count reply starts downloading from record 1.
	 */
	public void syncRecords() {
		if ((statusFlags & 1) != 1) {
			startHandshake();
			showMessage("手机连接血糖仪失败或者正在连接中，请稍后再试...");
		} else {
			if (deviceId != 0xA1) {
				//DEVICE ID 错误
				requestDeviceId();
				showMessage("DEVICE ID 错误");
			} else {
				if ((statusFlags & 2) != 2) {
					//同步时间失败或者正在连接中，请稍后再试...
					syncTime();
					showMessage("同步时间失败或者正在连接中，请稍后再试...");
				} else {
					if ((this.statusFlags & 4) == 4) {
						//单次测量中，请稍后再试...
						showMessage("单次测量中，请稍后再试...");
					} else {
						if(syncingOffline){
							//正在同步记录中，请稍等
							showMessage("正在同步记录中，请稍等");
						}else{
							fetchCountOnly = false;
							byte[] data = new byte[5];
							data[0] = (byte) 0xFF;
							data[1] = (byte) 0xFE;
							data[2] = (byte) 3;
							data[3] = (byte) 0x00;
							data[4] = (byte) GET_RECORD_COUNT;
							fillChecksum(data);
							WIOUtils.writeData(getMainService(), data);
						}
					}
				}
			}
		}
	}
	
}
