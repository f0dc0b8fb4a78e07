package com.elmevel.ble.sdk;

/**
 * Progress of a firmware update. onOtaUpdateStart comes on the main thread, the others may come
 * from the download thread.
 */
public interface OtaUpdateListener {
    void onOtaUpdateStart();

    void onOtaUpdateProgress(byte progress);

    void onOtaComplete();

    void onOtaGetRemoteFileFail(String message);

    void onOtaEnableFail();

    void onOtaLaunchFail();

    void onOtaWriteFail();

    void onOtaGetResultFail();
}
