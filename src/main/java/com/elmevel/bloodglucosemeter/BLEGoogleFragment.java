/*
 * Drives a Bluetooth LE blood glucose meter through a small framed command protocol: it sends
 * commands, parses the replies, and turns them into dialogs, broadcasts and stored records. Once
 * notifications on the UART characteristic are enabled, descriptorWrite resets the session state
 * and writes an init frame. The write callback for that frame starts a chain: handshake (command
 * 0), device id (1), time sync (2), then a record count request (4). Each accepted reply in
 * handlePacket sets a bit in statusFlags and sends the next request. measurement and syncRecords
 * check those bits before sending. Record download is one request per index, driven by replies to
 * command 5, with recordIndex and recordCount shared across replies.
 */
package com.elmevel.bloodglucosemeter;

import android.app.ProgressDialog;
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
import com.elmevel.bloodglucosemeter.util.BleFormatter;
import com.elmevel.login_sdk.util.ExecutorServiceUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

/**
 * Headless fragment that holds the protocol state for one meter connection; onCreateView supplies
 * only an empty View.
 */
public class BLEGoogleFragment extends BLEBaseFragment implements BloodGlucoseConstants {

    /**
     * Set when notifications on the UART notify characteristic are confirmed, and cleared on
     * disconnect.
     */
    boolean connected;
    /**
     * Created in startOtaUpdate and dismissed in showDisconnectedGUI if it is showing.
     */
    ProgressDialog otaDialog;
    private Handler handler;
    private NotifyParserThread uartThread;
    private ProgressDialog messageDialog;
    private ProgressDialog progressDialog;
    private ConnectionListener connectionListener;
    /**
     * True from the first record request until the last record arrives; dismissProgress uses it to
     * pick the interrupted or finished message.
     */
    boolean syncing; //是否正在同步
    /**
     * Bit 1 marks an accepted handshake, bit 2 a synced clock, bit 4 a measurement in progress,
     * and bit 8 an accepted clear-all-records reply.
     */
    int statusFlags; //状态
    /**
     * Device id from the command 1 reply; measurement and syncRecords accept only 0xa1.
     */
    int deviceId;
    /**
     * Number of stored records reported by the command 4 reply, from 0 to 65535.
     */
    int recordCount;
    /**
     * 1-based index of the record requested last; reset to 0 when a download ends.
     */
    int recordIndex;
    /**
     * Decides what a command 4 reply does: when true it only refreshes the count shown by
     * MainActivity, and when false it starts downloading records.
     */
    boolean recordsRequested;
    com.elmevel.bloodglucosemeter.models.DeviceInfo deviceInfo;
    /**
     * Set false in onCreate and true in onDestroy.
     */
    boolean destroyed;

    public BLEGoogleFragment() {
        // Passes the service UUIDs from BloodGlucoseConstants to the base fragment.
        super(SERVICE_UUIDS);
    }

    /**
     * Every outgoing frame starts with 0xff 0xfe, then a length byte and a checksum byte filled by
     * setChecksum, then the command byte and any payload. Here byte 2 becomes 4 and the checksum
     * becomes 4 + 0x00 + 0x55 = 0x59.
     */
    final void startHandshake() {
        byte[] command = new byte[6];
        command[0] = (byte) 0xff;
        command[1] = (byte) 0xfe;
        command[4] = (byte) 0x00;
        command[5] = (byte) 0x55;
        setChecksum(command);
        WIOUtils.writeData(getMainService(), command);
        // Queues a follow-up runnable on the main-thread handler two seconds after the handshake
        // is sent.
        handler.postDelayed(new DeferredHandshakeRunnable(this), 2000);
    }

    /**
     * Asks for one stored record with command 0x05. The index goes into a single byte, so only its
     * low 8 bits are sent.
     */
    private void requestRecord(int index) {
        byte[] command = new byte[6];
        command[0] = (byte) 0xff;
        command[1] = (byte) 0xfe;
        command[4] = (byte) 0x05;
        command[5] = (byte) index;
        setChecksum(command);
        WIOUtils.writeData(getMainService(), command);
    }

    /**
     * The dialog is built only on the first call, and its maximum is set from total at that point.
     * Later calls only move the progress, and only while the dialog is showing. dismissProgress
     * nulls the field so the next download builds a new one.
     */
    final void showProgress(int total, int progress) {
        if (progressDialog == null) {

            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle(R.string.text_waiting2);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMax(total);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setProgress(progress);
            progressDialog.show();

        } else if (progressDialog.isShowing()) {
            progressDialog.setProgress(progress);
        }

    }

    //开始固件升级
    static void startOtaUpdate(BLEGoogleFragment fragment, String firmwarePath) {
        // Does nothing unless the base reports a connected state. RSSI polling stops before the
        // update starts.
        if (fragment.getState() == STATE_CONNECTED) {
            fragment.stopReadingRSSI();
            // The dialog is configured here but not shown. It is handed on only through the
            // fragment held by OtaProgressListener.
            fragment.otaDialog = new ProgressDialog(fragment.getActivity());
            fragment.otaDialog.setTitle(R.string.ota_updating);
            fragment.otaDialog.setIndeterminate(false);
            fragment.otaDialog.setCancelable(false);
            fragment.otaDialog.setCanceledOnTouchOutside(false);
            fragment.otaDialog.setMax(100);
            fragment.otaDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            fragment.getMainService().otaUpdate(firmwarePath, new OtaProgressListener(fragment));
        }
    }

    //处理血糖仪返回的数据包
    static void handlePacket(BLEGoogleFragment fragment, byte[] packet) {
        // Stays 1 unless a reply below sets it to 0.
        int unit = 1;
        if (packet != null) {
            // Missing bytes read as 0, so short packets don't throw here. Fields are at fixed
            // offsets: byte 3 is the checksum, byte 4 the command, and byte 5 the first payload
            // byte (result).
            byte checksum = packet.length > 3 ? packet[3] : (byte) 0;
            int command = packet.length > 4 ? packet[4] & 0xff : 0;
            int result = packet.length > 5 ? packet[5] & 0xff : 0;
            // Rebuilds the checksum over the received bytes the same way setChecksum does for
            // outgoing ones, including the length byte at index 2. On a mismatch the meter gets
            // the same command back with 0xaa and nothing else happens.
            if (checksum != computeChecksum(packet)) {
                //校验失败，回复0xaa
                byte[] reply = new byte[6];
                reply[0] = (byte) 0xff;
                reply[1] = (byte) 0xfe;
                reply[4] = (byte) command;
                reply[5] = (byte) 0xaa;
                setChecksum(reply);
                WIOUtils.writeData(fragment.getMainService(), reply);
            } else {
                // Cases 0 through 6 and 16 through 18 return directly. Only 19, 20 and 21 fall
                // through to the line that clears the measuring bit.
                switch (command) {
                    case 0: {
                        // A result of 0x55 sets the handshake bit and any other value clears it.
                        // On success the chain moves on to the device id request.
                        fragment.statusFlags = result == 0x55 ? fragment.statusFlags | 1 : fragment.statusFlags & ~1;
                        if ((fragment.statusFlags & 1) == 1) {
                            fragment.requestDeviceId();
                            return;
                        }
                        fragment.showDialog("手机连接血糖仪失败");
                        return;
                    }
                    case 1: {
                        // Only the expected id 0xa1 moves the chain on to time sync.
                        fragment.deviceId = result;
                        if (fragment.deviceId == 0xa1) {
                            fragment.syncTime();
                            return;
                        }
                        fragment.showDialog("DEVICE ID 错误");
                        return;
                    }
                    case 2: {
                        fragment.statusFlags = result == 0x55 ? fragment.statusFlags | 2 : fragment.statusFlags & ~2;
                        // A confirmed clock closes the connecting dialog and asks for the record
                        // count. requestRecords sets recordsRequested, so that count only updates
                        // the display.
                        if ((fragment.statusFlags & 2) == 2) {
                            fragment.closeDialog();
                            fragment.showMessage("蓝牙连接成功");
                            fragment.requestRecords();
                            return;
                        }
                        fragment.showDialog("同步时间失败");
                        return;
                    }
                    case 3: {
                        // Bit 4 stays set while the meter measures. Replies 19, 20 and 21 clear
                        // it.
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
                        // Big-endian count from bytes 5 and 6. For example 0x01, 0x2c gives 256 +
                        // 44 = 300.
                        fragment.recordCount = (packet.length > 5 ? packet[5] & 0xff : 0) << 8 & 0xff00 | low;
                        if (fragment.recordsRequested) {
                            if (fragment.getActivity() instanceof MainActivity) {
                                ((MainActivity) fragment.getActivity()).updateRecordCount(fragment.recordCount);
                            }
                            return;
                        }
                        // With records present, download starts at index 1 and the progress dialog
                        // shows 1 of recordCount. With none, the state is reset and an open
                        // progress dialog closes.
                        if (fragment.recordCount > 0) {
                            fragment.syncing = true;
                            fragment.recordIndex = 1;
                            fragment.requestRecord(fragment.recordIndex);
                            fragment.showProgress(fragment.recordCount, fragment.recordIndex);
                            return;
                        }
                        fragment.syncing = false;
                        fragment.recordCount = 0;
                        fragment.recordIndex = 0;
                        fragment.dismissProgress();
                        return;
                    }
                    case 5: {
                        int year = packet.length > 5 ? packet[5] & 0xff : 0;
                        int month = packet.length > 6 ? packet[6] & 0xff : 0;
                        int day = packet.length > 7 ? packet[7] & 0xff : 0;
                        int hour = packet.length > 8 ? packet[8] & 0xff : 0;
                        int minute = packet.length > 9 ? packet[9] & 0xff : 0;
                        // Both halves of this test are masked to a non-negative int before
                        // comparing.
                        if ((packet.length > 10 ? packet[10] & 0xff : 0) >> 0 >= 0) {
                            unit = 0;
                        }
                        int low = (packet.length > 11 ? packet[11] & 0xff : 0) & 0xff;
                        // The reading is the low 7 bits of byte 10 as the high byte and byte 11 as
                        // the low byte, divided by ten and rounded. For example 0x00, 0x7b gives
                        // 123 / 10 = 12.3, which rounds to 12.
                        int value = Math.round((((packet.length > 10 ? packet[10] & 0xff : 0) & 0x7f) << 8 & 0xff00 | low)
                                / 10.0F);
                        // The meter sends a two-digit year. Each field is zero-padded to two
                        // digits so that "yyMMddHHmm" parses in the device's local time zone.
                        SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmm", Locale.getDefault());
                        long time;
                        try {
                            time = format.parse(String.format("%02d", year)
                                    + String.format("%02d", month)
                                    + String.format("%02d", day)
                                    + String.format("%02d", hour)
                                    + String.format("%02d", minute)).getTime();
                        } catch (ParseException e) {
                            // A date that fails to parse stops the packet handling with an
                            // unchecked exception.
                            throw new RuntimeException(e);
                        }
                        int level = BleFormatter.getLevel(2, value, unit);
                        // The record is stored on the shared executor rather than on the calling
                        // thread.
                        ExecutorServiceUtil.getInstance().execute(new OfflineRecordRunnable(fragment, time, value, level, unit));
                        fragment.recordIndex++;
                        // Requests the next index until recordIndex passes recordCount. For
                        // example, with a count of 3, indexes 1, 2 and 3 are requested. After the
                        // third reply the index becomes 4, the download ends and the finished
                        // message is shown.
                        if (fragment.recordIndex <= fragment.recordCount) {
                            fragment.requestRecord(fragment.recordIndex);
                            fragment.showProgress(fragment.recordCount, fragment.recordIndex);
                            return;
                        }
                        fragment.syncing = false;
                        fragment.recordCount = 0;
                        fragment.recordIndex = 0;
                        fragment.dismissProgress();
                        // Once every record has been read, the meter is told to delete its stored
                        // records with command 0x06.
                        fragment.clearRecord();
                        return;
                    }
                    case 6:
                        // After the clear-all reply is accepted, the count is requested again with
                        // recordsRequested set, which only refreshes the displayed count.
                        fragment.statusFlags = result == 0x55 ? fragment.statusFlags | 8 : fragment.statusFlags & ~8;
                        if ((fragment.statusFlags & 8) == 8) {
                            fragment.requestRecords();
                            return;
                        }
                        fragment.showDialog("删除所有记录失败");
                        return;
                    case 16:
                        // Measurement events 16 to 21 are acknowledged by echoing the command with
                        // 0x55.
                        fragment.sendCommand(command);
                        fragment.showDialog("请滴入血液");
                        return;
                    case 17:
                        fragment.sendCommand(command);
                        fragment.showDialog("血液已吸入试纸");
                        return;
                    case 18: {
                        fragment.sendCommand(command);
                        // result holds the remaining countdown value reported by the meter.
                        fragment.showDialog("倒计时：" + result);
                        return;
                    }
                    case 19: {
                        fragment.sendCommand(command);
                        fragment.closeDialog();
                        // The top bit of byte 5 selects the unit: clear gives unit 0, set keeps 1.
                        if ((packet.length > 5 ? packet[5] & 0xff : 0) >> 7 == 0) {
                            unit = 0;
                        }
                        // The value is the low 7 bits of byte 5 and byte 6, divided by ten and
                        // rounded. For example 0x80, 0x64 gives unit 1 and 100 / 10 = 10.
                        int value = Math.round(((packet.length > 6 ? packet[6] : (byte) 0) & 0xff
                                | 0xff00 & ((packet.length > 5 ? packet[5] : (byte) 0) & 0x7f) << 8) / 10.0F);
                        Intent intent = new Intent("com.elmevel.bloodglucosemeter.ACTION_EXTRA_MEASURE");
                        intent.putExtra("unit", unit);
                        intent.putExtra("bloodGlucose", value);
                        // Only receivers that hold the package-scoped permission get the result
                        // broadcast.
                        fragment.getActivity().sendBroadcast(intent,
                                fragment.getActivity().getPackageName() + ".RECV_BEIT");
                        break;
                    }
                    case 20: {
                        fragment.sendCommand(command);
                        // Result codes 1 to 5 select a specific error text. Any other code shows a
                        // generic one.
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
                        fragment.sendCommand(command);
                        fragment.showMessage("测量完毕，试纸拔出");
                        break;
                    default:
                        return;
                }
                // Reached only from cases 19, 20 and 21, which end a measurement, so measurement
                // and syncRecords accept new requests afterwards.
                fragment.statusFlags &= ~4;
            }
        }
    }

    /**
     * Byte 2 holds the frame length minus the two header bytes. The checksum must be computed
     * after the length is written, because the length byte is part of the sum.
     */
    private static void setChecksum(byte[] command) {
        command[2] = (byte) (command.length - 2);
        command[3] = computeChecksum(command);
    }

    /**
     * Adds bytes 2 onward, skipping the checksum slot at index 3, with byte overflow wrapping. For
     * example {ff, fe, 03, _, 01} sums to 3 + 1 = 4.
     */
    private static byte computeChecksum(byte[] frame) {
        byte retVal = 0;
        for (int i = 2; i < frame.length; i++) {
            if (i == 3)
                continue;

            retVal += frame[i];
        }

        return retVal;
    }

    final void requestDeviceId() {
        // A five-byte frame with no payload: the length byte becomes 3 and the checksum 3 + 1 = 4.
        byte[] command = new byte[5];
        command[0] = (byte) 0xff;
        command[1] = (byte) 0xfe;
        command[4] = (byte) 0x01;
        setChecksum(command);
        WIOUtils.writeData(getMainService(), command);
        // Queues a follow-up runnable two seconds later, as after the handshake.
        handler.postDelayed(new DeferredDeviceIdRunnable(this), 2000);
    }

    /**
     * Acknowledgement frame used for meter-initiated events. It echoes the given command with
     * result 0x55.
     */
    private void sendCommand(int command) {
        byte[] sync = new byte[6];
        sync[0] = (byte) 0xff;
        sync[1] = (byte) 0xfe;
        sync[4] = (byte) command;
        sync[5] = (byte) 0x55;
        setChecksum(sync);
        WIOUtils.writeData(getMainService(), sync);
    }

    final void syncTime() {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so it is sent as month + 1.
        int month = now.get(Calendar.MONTH);
        int date = now.get(Calendar.DATE);
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);
        int second = now.get(Calendar.SECOND);

        byte[] timeBuffer = new byte[11];

        timeBuffer[0] = (byte) 0xff;
        timeBuffer[1] = (byte) 0xfe;
        timeBuffer[4] = (byte) 0x02;
        // Keeps only the last two digits of the year. For example 2024 becomes "24" and is sent as
        // 24.
        timeBuffer[5] = (byte) Integer.parseInt(String.valueOf(year).substring(2));
        timeBuffer[6] = (byte) (month + 1);
        timeBuffer[7] = (byte) date;
        timeBuffer[8] = (byte) hour;
        timeBuffer[9] = (byte) minute;
        timeBuffer[10] = (byte) second;
        // This 11-byte frame gets length byte 9.
        setChecksum(timeBuffer);
        WIOUtils.writeData(getMainService(), timeBuffer);
        handler.postDelayed(new DeferredTimeSyncRunnable(this), 2000);
    }

    final void requestRecords() {
        // Marks that the next count reply is only for display, so no download starts.
        recordsRequested = true;

        byte[] sync = new byte[5];
        sync[0] = (byte) 0xff;
        sync[1] = (byte) 0xfe;
        sync[4] = (byte) 0x04;
        setChecksum(sync);
        WIOUtils.writeData(getMainService(), sync);
    }

    /**
     * Does nothing unless the progress dialog is showing. If syncing is still true, for example
     * when called from showDisconnectedGUI during a download, the interrupted message is shown.
     */
    final void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
            if (syncing) {
                super.showMessage("上传离线数据中断");
            } else {
                super.showMessage("上传离线数据完成");
            }
        }
    }

    @Override
    public void characteristicRead(UUID uuid, byte[] value) {
        // Device information reads fill the DeviceInfo created in showConnectingGUI, one field per
        // characteristic.
        if (MODEL_NUMBER_UUID.equals(uuid)
                || SERIAL_NUMBER_UUID.equals(uuid)
                || FIRMWARE_REVISION_UUID.equals(uuid)
                || MANUFACTURER_NAME_UUID.equals(uuid)) {
            if (MODEL_NUMBER_UUID.equals(uuid)) {
                this.deviceInfo.modelNumber = BleFormatter.bytesToString(value, "UTF-8");
            } else if (SERIAL_NUMBER_UUID.equals(uuid)) {
                this.deviceInfo.serialNumber = BleFormatter.bytesToString(value, "UTF-8");
            } else if (FIRMWARE_REVISION_UUID.equals(uuid)) {
                this.deviceInfo.firmwareRevision = BleFormatter.bytesToString(value, "UTF-8");
            } else if (MANUFACTURER_NAME_UUID.equals(uuid)) {
                this.deviceInfo.manufacturerName = BleFormatter.bytesToString(value, "UTF-8");
            }

            // The OTA check thread starts only when every field has arrived, a service and device
            // are present, and the device offers the OTA service.
            if (this.deviceInfo.isComplete()
                    && this.getMainService() != null
                    && this.getDevice() != null
                    && getMainService().isRemoteDeviceSupportsService(
                    OTA_SERVICE_UUID)) {
                OtaCheckThread checkThread = new OtaCheckThread(this);
                checkThread.start();
            }
        } else if (UART_NOTIFY_UUID.equals(uuid) && value != null
                && value.length > 2 && value[0] == 0x21) {
            int len = value[1];
            // Rejects a negative length or one longer than the bytes that follow. For example a
            // length of 5 in a 6-byte value is dropped, because only 4 payload bytes exist.
            if (len < 0 || len > value.length - 2) {
                return;
            }
            byte[] payload = new byte[len];
            System.arraycopy(value, 2, payload, 0, len);
            // Parsing happens on the parser thread, not on the Bluetooth callback.
            this.uartThread.enqueue(payload);

        }
    }

    @Override
    public void characteristicWrite(UUID uuid, byte[] value) {
        // Matches the write of the init frame sent in descriptorWrite (0x21, 0x01, ...). Its
        // completion is what starts the handshake.
        if (UART_WRITE_UUID.equals(uuid) && value.length == 4
                && value[0] == 33 && value[1] == 1) {
            this.startHandshake();

        }
    }

    //删除血糖仪存储的数据
    public void clearRecord() {
        // Command 0x06 with no payload. Its reply is handled in the case 6 branch of handlePacket.
        byte[] sync = new byte[5];
        sync[0] = (byte) 0xff;
        sync[1] = (byte) 0xfe;
        sync[4] = (byte) 0x06;
        setChecksum(sync);
        WIOUtils.writeData(getMainService(), sync);
    }

    /**
     * Dismisses but keeps the dialog, so showDialog can show the same instance again.
     */
    public void closeDialog() {
        if (this.messageDialog != null && this.messageDialog.isShowing()) {
            this.messageDialog.dismiss();
        }
    }

    @Override
    public void connect() {
        super.connect();
    }

    @Override
    public void descriptorWrite(UUID uuid, byte[] value,
                                int status) {
        // Any failed descriptor write ends the connection.
        if (status != 0) {
            getMainService().disconnect();
        } else {
            if (uuid.equals(UART_NOTIFY_UUID)) {
                this.connected = true;
                // Each new session starts with an empty parser queue and all protocol state reset,
                // so flags from an earlier connection never carry over.
                this.uartThread.clear();
                if (this.connectionListener != null) {
                    connectionListener.onConnected();
                }
                statusFlags = 0;
                deviceId = 0;
                recordCount = 0;
                recordIndex = 0;
                syncing = false;

                byte[] init = new byte[]{0x21, 0x01, 0x03, 0x01};

                // This init write is the first step of the chain. characteristicWrite starts the
                // handshake when the write is reported back.
                boolean initResult = getMainService().writeCharacteristic(WIOUtils.UART_SERVICE_UUID, WIOUtils.UART_WRITE_UUID, init, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                Log.d("WIOUtils", "UART_init:" + WIOUtils.toHexString(init) + "," + initResult);
            }
        }
    }

    @Override
    public void disconnect() {
        super.disconnect();
    }

    //测量血糖仪
    public void measurement() {
        // Checks run in connection order: handshake, device id, clock, then whether a measurement
        // is already running. The first failure only shows a message.
        if ((statusFlags & 1) != 0x01) {
            this.showMessage("手机连接血糖仪失败或者正在连接中，请稍后再试...");
            return;
        }
        if (deviceId != 0xa1) {
            this.showMessage("DEVICE ID 错误");
            return;
        }

        if ((statusFlags & 2) != 0x02) {
            this.showMessage("同步时间失败或者正在连接中，请稍后再试...");
            return;
        }
        if ((statusFlags & 4) == 0x04) {
            this.showMessage("单次测量中...");
            return;
        }

        byte[] sync = new byte[5];
        sync[0] = (byte) 0xff;
        sync[1] = (byte) 0xfe;
        // Command 0x03 starts a single measurement. The case 3 reply sets the measuring bit.
        sync[4] = (byte) 0x03;
        setChecksum(sync);
        WIOUtils.writeData(getMainService(), sync);
        handler.postDelayed(new DeferredMeasurementRunnable(this), 2000);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A no-argument Handler binds to the looper of the thread running onCreate, so the delayed
        // runnables run on that thread.
        this.handler = new Handler();
        destroyed = false;
        // The parser thread lives for the whole fragment lifetime and is shut down in onDestroy.
        this.uartThread = new NotifyParserThread(this);
        this.uartThread.start();
    }

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Returns an empty View because the fragment shows nothing of its own.
        return new View(getActivity());
    }

    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        this.uartThread.shutdown();
    }

    public void onResume() {
        super.onResume();
    }

    @Override
    public void rssiRead(int rssi) {
    }

    @Override
    public void processWIONotify(byte[] frame) {
        // Entry point for a complete frame. All decoding and replies happen in handlePacket.
        handlePacket(this, frame);
    }

    public void setConnectionListener(ConnectionListener connectionListener) {
        this.connectionListener = connectionListener;
    }

    public void setGUI() {
    }

    @Override
    public void showConnectedGUI() {
        // Enabling UART notifications leads to descriptorWrite, which starts the session.
        Log.d("WIOUtils", "enableNotification:" + getMainService().enableNotification(true, WIOUtils.UART_SERVICE_UUID, WIOUtils.UART_NOTIFY_UUID));

    }

    @Override
    public void showConnectingGUI() {
        // A fresh DeviceInfo for each connection attempt lets characteristicRead detect when all
        // fields have arrived.
        this.deviceInfo = new com.elmevel.bloodglucosemeter.models.DeviceInfo();
        this.showDialog("蓝牙连接中...");
    }

    public void showDialog(String message) {
        // One dialog instance is reused. If it is already visible only its text changes, and
        // otherwise it is shown again with the new text.
        if (messageDialog == null) {
            messageDialog = new ProgressDialog(getActivity());
            messageDialog.setCancelable(true);
            messageDialog.setCanceledOnTouchOutside(true);
        } else if (messageDialog.isShowing()) {
            messageDialog.setMessage(message);
            return;
        }

        messageDialog.setMessage(message);
        messageDialog.show();
    }

    @Override
    public void showDisconnectedGUI() {
        this.connected = false;
        // Drops any queued notify payloads from the closed connection.
        this.uartThread.clear();
        closeDialog();
        this.showMessage("蓝牙已断开");
        // 删除进度条弹框
        this.dismissProgress();
        if (this.connectionListener != null) {
            connectionListener.onDisconnected();
        }

        if (this.otaDialog != null && this.otaDialog.isShowing()) {
            this.otaDialog.dismiss();
        }
        // Resets the displayed record count to zero.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).updateRecordCount(0);
        }
    }

    /**
     * Like measurement, but a failed check also resends the missing step, so the call can repair
     * an incomplete connection sequence.
     */
    public void syncRecords() {
        if ((statusFlags & 1) != 0x01) {
            startHandshake();
            this.showMessage("手机连接血糖仪失败或者正在连接中，请稍后再试...");
            return;
        }
        if (deviceId != 0xa1) {
            requestDeviceId();
            this.showMessage("DEVICE ID 错误");
            return;
        }
        if ((statusFlags & 2) != 0x02) {
            syncTime();
            this.showMessage("同步时间失败或者正在连接中，请稍后再试...");
            return;
        }
        if ((statusFlags & 4) == 0x04) {
            this.showMessage("单次测量中，请稍后再试...");
            return;
        }
        // Refuses to start a second download while one is running.
        if (syncing) {
            this.showMessage("正在同步记录中，请稍等");
            return;
        }
        // Clearing the flag makes the count reply start downloading records instead of only
        // refreshing the display.
        recordsRequested = false;
        byte[] sync = new byte[5];
        sync[0] = (byte) 0xff;
        sync[1] = (byte) 0xfe;
        sync[4] = (byte) 0x04;
        setChecksum(sync);
        WIOUtils.writeData(getMainService(), sync);
    }

}
