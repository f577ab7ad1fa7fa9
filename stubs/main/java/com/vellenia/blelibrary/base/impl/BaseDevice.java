// Stand-in for the maker's BLE library (not available): a connected GATT device, its notification setup and hex command writes.
package com.vellenia.blelibrary.base.impl;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.vellenia.blelibrary.base.interfaces.AnalyticDataInterface;
import com.vellenia.blelibrary.base.interfaces.NotificationFilsh;

import java.util.UUID;

@SuppressWarnings("deprecation")
public abstract class BaseDevice {

    /** Client Characteristic Configuration descriptor, which switches a characteristic's notifications. */
    private static final UUID CCC_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final BluetoothGatt gatt;
    private volatile NotificationFilsh notificationFilsh;

    public BaseDevice(Context context, BluetoothGatt gatt) {
        this.gatt = gatt;
    }

    public abstract String getServiceUUID();

    public abstract String getWriteUUID();

    public abstract String getNotifyUUID();

    public BluetoothGatt getBluetoothGatt() {
        return gatt;
    }

    /**
     * Switches notifications of the notify characteristic on or off, locally and by writing its 0x2902
     * descriptor; the NotificationFilsh hears when that write completes. Does nothing when the
     * service, characteristic or descriptor is missing.
     */
    public void setNotification(boolean enable) {
        BluetoothGattCharacteristic characteristic = findCharacteristic(getNotifyUUID());
        if (characteristic == null) {
            return;
        }
        gatt.setCharacteristicNotification(characteristic, enable);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCC_UUID);
        if (descriptor == null) {
            return;
        }
        descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        gatt.writeDescriptor(descriptor);
    }

    public void setNotificationFilsh(NotificationFilsh notificationFilsh) {
        this.notificationFilsh = notificationFilsh;
    }

    /** Called by BleManager, on the main thread, once the notification descriptor write has completed. */
    public void onNotificationWritten(String characteristicUuid) {
        NotificationFilsh listener = notificationFilsh;
        if (listener != null) {
            listener.notificationFilsh(characteristicUuid);
        }
    }

    /**
     * Writes the command, hex text of either case such as "AAF5FF00FF", as bytes to the write
     * characteristic. No reply routing: returnData and
     * analytic are not used.
     */
    public <T> void sendCommand(String hex, AnalyticDataInterface.ReturnDataInterface<T> returnData,
                                AnalyticDataInterface<T> analytic) {
        byte[] bytes = hexToBytes(hex);
        BluetoothGattCharacteristic characteristic = findCharacteristic(getWriteUUID());
        if (characteristic == null) {
            return;
        }
        characteristic.setValue(bytes);
        gatt.writeCharacteristic(characteristic);
    }

    private BluetoothGattCharacteristic findCharacteristic(String uuid) {
        if (gatt == null) {
            return null;
        }
        BluetoothGattService service = gatt.getService(UUID.fromString(getServiceUUID()));
        if (service == null) {
            return null;
        }
        return service.getCharacteristic(UUID.fromString(uuid));
    }

    private static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
