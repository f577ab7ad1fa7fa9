// Stand-in for the maker's BLE library (not available): the connected devices of the app, by MAC address.
package com.vellenia.blelibrary;

import android.bluetooth.BluetoothGatt;
import android.content.Context;

import com.vellenia.blelibrary.base.impl.BaseDevice;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DeviceConnectedBus {

    private static DeviceConnectedBus instance;

    private final Context appContext;
    private final Map<String, BaseDevice> devices = new LinkedHashMap<>();

    private DeviceConnectedBus(Context appContext) {
        this.appContext = appContext;
    }

    /** One bus per Application (a new Application, as in each Robolectric test, gets a new, empty bus). */
    public static synchronized DeviceConnectedBus getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.appContext != app) {
            instance = new DeviceConnectedBus(app);
        }
        return instance;
    }

    /** Keyed by the address of the device's GATT connection; replaces a device with the same address. */
    public synchronized void addDevice(BaseDevice device) {
        BluetoothGatt gatt = device.getBluetoothGatt();
        if (gatt == null) {
            return;
        }
        devices.put(gatt.getDevice().getAddress(), device);
    }

    /** null when mac is null or no such device is on the bus. */
    public synchronized BaseDevice getDevice(String mac) {
        if (mac == null) {
            return null;
        }
        return devices.get(mac);
    }

    public synchronized int getSize() {
        return devices.size();
    }

    /** Empties the bus, then disconnects and closes each removed device's GATT connection. */
    public void removeAllDevice() {
        List<BaseDevice> removed;
        synchronized (this) {
            removed = new ArrayList<>(devices.values());
            devices.clear();
        }
        for (BaseDevice device : removed) {
            BluetoothGatt gatt = device.getBluetoothGatt();
            gatt.disconnect();
            gatt.close();
        }
    }
}
