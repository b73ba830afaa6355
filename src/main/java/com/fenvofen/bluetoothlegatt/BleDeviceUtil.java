/*
 * Keeps one process-wide Bluetooth connection state in a static int that starts at
 * STATE_DISCONNECTED; callers record changes with setDeviceConnectStatus and read the state back
 * either raw or as a yes/no check. The throwing private constructor means the class is used only
 * through its static methods.
 */
package com.fenvofen.bluetoothlegatt;

import android.bluetooth.BluetoothProfile;
import android.util.Log;

public class BleDeviceUtil {
    private static int mConnectionState = BluetoothProfile.STATE_DISCONNECTED;

    private BleDeviceUtil() {
        throw new AssertionError();
    }
    public static void setDeviceConnectStatus(int status) {
        Log.i("BleDeviceUtil", "setDeviceConnectStatus--------status = "+status);
        mConnectionState= status;
    }

    public static int getDeviceConnectStatus() {
        return mConnectionState;
    }

    /**
     * Only STATE_CONNECTED returns true; the connecting state and every other value return false
     * and differ only in the log line.
     */
    public static boolean isDeviceConnected() {
        boolean isConnected = true;
        if (mConnectionState != BluetoothProfile.STATE_CONNECTED) {
            isConnected = false;
            if (mConnectionState == BluetoothProfile.STATE_CONNECTING) {
                Log.i("BleDeviceUtil","Device is Connecting-------");
            }else {
                Log.i("BleDeviceUtil","isDeviceConnected  = "+isConnected);
            }
        }
        return isConnected;
    }
}
