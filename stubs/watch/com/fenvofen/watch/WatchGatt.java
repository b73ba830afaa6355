/*
 * Stand-in for the watch's end of a GATT link: a Robolectric shadow of BluetoothGatt (register it
 * with @Config(shadows = WatchGatt.class)). Robolectric's own shadow calls back inside the call;
 * this one hands the bytes to the Watch and posts every callback to the main looper, as a real
 * link answers later. Services come from Robolectric's discoverable-service list, which the Watch
 * fills when the app connects.
 */
package com.fenvofen.watch;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

@Implements(BluetoothGatt.class)
public class WatchGatt extends ShadowBluetoothGatt {
    @RealObject
    private BluetoothGatt gatt;
    Watch watch;

    private boolean linked() {
        return watch != null && watch.linked(gatt);
    }

    @Implementation
    @Override
    protected boolean discoverServices() {
        if (!linked()) return false;
        watch.post(gatt, () -> super.discoverServices());
        return true;
    }

    @Implementation
    @Override
    protected boolean requestMtu(int mtu) {
        if (!linked()) return false;
        watch.post(gatt, () -> super.requestMtu(mtu));
        return true;
    }

    @Implementation
    @Override
    protected boolean readCharacteristic(BluetoothGattCharacteristic c) {
        if (!linked() || (c.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) == 0) return false;
        byte[] v = watch.read(Watch.id(c));
        watch.post(gatt, () -> {
            c.setValue(v);
            getGattCallback().onCharacteristicRead(gatt, c, v, BluetoothGatt.GATT_SUCCESS);
        });
        return true;
    }

    @Implementation
    @Override
    protected boolean writeCharacteristic(BluetoothGattCharacteristic c) {
        // Only PROPERTY_WRITE passes here, unlike Android, which also accepts
        // PROPERTY_WRITE_NO_RESPONSE.
        if (!linked() || (c.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) == 0) return false;
        byte[] v = c.getValue().clone();
        watch.post(gatt, () -> getGattCallback().onCharacteristicWrite(gatt, c, BluetoothGatt.GATT_SUCCESS));
        watch.write(Watch.id(c), v);
        return true;
    }

    @Implementation
    @Override
    protected boolean writeDescriptor(BluetoothGattDescriptor d) {
        if (!linked()) return false;
        // Only the first byte counts, and any nonzero byte subscribes; success is always reported,
        // whereas Android sends the whole value to the device and reports the device's status.
        watch.subscribe(Watch.id(d.getCharacteristic()), d.getValue()[0] != 0);
        watch.post(gatt, () -> getGattCallback().onDescriptorWrite(gatt, d, BluetoothGatt.GATT_SUCCESS));
        return true;
    }

    /** A clean disconnect: status 0. */
    @Implementation
    @Override
    protected void disconnect() {
        if (linked()) watch.drop(BluetoothGatt.GATT_SUCCESS);
    }
}
