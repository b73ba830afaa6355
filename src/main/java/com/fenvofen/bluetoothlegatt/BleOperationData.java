/*
 * Bundles one queued GATT operation, made of a type code, the target characteristic and the bytes
 * to send, in public fields that the constructor fills with the references it is given.
 */
package com.fenvofen.bluetoothlegatt;

import android.bluetooth.BluetoothGattCharacteristic;

public class BleOperationData {
    //当前写入操作的 Characteristic 特征类
    public BluetoothGattCharacteristic mOperateCharacteristic;
    //当前写入操作的字节数组
    public byte[] mSendBytes;

    // 当前的操作
    public int mCurrCharType = 0;

    public BleOperationData(int opreateType, BluetoothGattCharacteristic characteristic, byte[] sendBytes) {
        this.mCurrCharType = opreateType;
        this.mOperateCharacteristic = characteristic;
        this.mSendBytes = sendBytes;
    }
}
