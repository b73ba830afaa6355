/*
 * Stand-in for the watch vendor's SDK interface com.mediatek.ctrl.fota.common.IFotaOperatorCallback:
 * the five callbacks of a firmware transfer. In this app its own BLE service calls them.
 */
package com.mediatek.ctrl.fota.common;

public interface IFotaOperatorCallback {

    void onStatusReceived(int status);

    void onProgress(int progress);

    void onCustomerInfoReceived(String info);

    void onFotaVersionReceived(FotaVersion version);

    void onConnectionStateChange(int state);
}
