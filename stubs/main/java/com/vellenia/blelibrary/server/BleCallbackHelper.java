// Stand-in for the maker's BLE library (not available): BleManager's events, delivered on the main thread; override what you need.
package com.vellenia.blelibrary.server;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

public class BleCallbackHelper {

    /** A scanned device whose name starts with one of the names given to scanDevice (repeats too). */
    public void scanDeviceCallBack(BluetoothDevice device) {
    }

    /** Connected and services discovered. */
    public void connectedSuccessCallBack(BluetoothGatt gatt) {
    }

    /** A notification from the characteristic with this uuid. */
    public void nofifyValueCallBack(String characteristicUuid, BluetoothGatt gatt, byte[] value) {
    }

    /** The link went down. */
    public void disConnectedCallBack(BluetoothGatt gatt) {
    }

    /** A failed connection or a GATT error; gatt is null when no connection could be started. */
    public void onError(BluetoothGatt gatt) {
    }
}
