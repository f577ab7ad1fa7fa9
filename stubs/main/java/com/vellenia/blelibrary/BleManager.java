// Stand-in for the maker's BLE library (not available): LE scan by name prefix, GATT connection, and events to BleCallbackHelpers on the main thread.
package com.vellenia.blelibrary;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vellenia.blelibrary.base.impl.BaseDevice;
import com.vellenia.blelibrary.server.BleCallbackHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Every BleCallbackHelper call is posted to the main looper, never made inside the Bluetooth
 * callback itself, so an app that sets listeners right after the call that triggers an event still
 * hears it. Events keep their order; each goes to a copy of the callbacks registered when it is
 * delivered.
 */
@SuppressWarnings("deprecation")
public class BleManager {

    private static BleManager instance;

    private final Context appContext;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BleCallbackHelper> callbacks = new ArrayList<>();
    /** Connections already reported by connectedSuccessCallBack: their loss is a disconnection. */
    private final Set<BluetoothGatt> linked =
            Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<BluetoothGatt, Boolean>()));

    private BluetoothLeScanner scanner;
    private String[] scanNames = new String[0];
    private volatile boolean scanning;
    /** Counts started scans, so results still queued from a stopped or earlier scan are dropped. */
    private volatile int scanGeneration;

    private interface Event {
        void deliver(BleCallbackHelper callback);
    }

    private BleManager(Context appContext) {
        this.appContext = appContext;
    }

    /** One manager per Application (a new Application, as in each Robolectric test, gets a new one). */
    public static synchronized BleManager getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.appContext != app) {
            instance = new BleManager(app);
        }
        return instance;
    }

    public void registerCallback(BleCallbackHelper callback) {
        synchronized (callbacks) {
            if (callback != null && !callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }
    }

    public void unRegisterCallback(BleCallbackHelper callback) {
        synchronized (callbacks) {
            callbacks.remove(callback);
        }
    }

    /**
     * Starts an LE scan (stopping a running one first); every result whose device name starts with
     * one of names goes to scanDeviceCallBack, repeats included. Does nothing without Bluetooth or a
     * scanner (Bluetooth off).
     */
    public void scanDevice(String[] names) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return;
        }
        BluetoothLeScanner leScanner = adapter.getBluetoothLeScanner();
        if (leScanner == null) {
            return;
        }
        stopScan();
        scanNames = names == null ? new String[0] : names.clone();
        scanner = leScanner;
        scanGeneration++;
        scanning = true;
        leScanner.startScan(scanCallback);
    }

    public void stopScan() {
        if (scanning && scanner != null) {
            scanning = false;
            scanner.stopScan(scanCallback);
        }
        scanning = false;
    }

    /** Connects to the device; once connected its services are discovered, then connectedSuccessCallBack. */
    public void connectDevice(String mac) {
        BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac).connectGatt(appContext, false, gattCallback);
    }

    private void post(final Event event) {
        mainHandler.post(() -> deliver(event));
    }

    private void deliver(Event event) {
        List<BleCallbackHelper> copy;
        synchronized (callbacks) {
            copy = new ArrayList<>(callbacks);
        }
        for (BleCallbackHelper callback : copy) {
            event.deliver(callback);
        }
    }

    private boolean nameMatches(String name) {
        if (name == null) {
            return false;
        }
        for (String prefix : scanNames) {
            if (prefix != null && name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    private void onFound(ScanResult result) {
        final BluetoothDevice device = result == null ? null : result.getDevice();
        if (device == null || !nameMatches(device.getName())) {
            return;
        }
        final int generation = scanGeneration;
        mainHandler.post(() -> {
            if (scanning && generation == scanGeneration) {
                deliver(callback -> callback.scanDeviceCallBack(device));
            }
        });
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            onFound(result);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                onFound(result);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            scanning = false;
        }
    };

    private void notifyValue(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
        final String uuid = characteristic.getUuid().toString();
        final byte[] copy = value == null ? new byte[0] : value.clone();
        post(callback -> callback.nofifyValueCallBack(uuid, gatt, copy));
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED && linked.remove(gatt)) {
                // A working link was lost, whatever the status (often 8 or 19 on a phone).
                post(callback -> callback.disConnectedCallBack(gatt));
                return;
            }
            if (status != BluetoothGatt.GATT_SUCCESS) {
                gatt.close();
                post(callback -> callback.onError(gatt));
                return;
            }
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                if (!gatt.discoverServices()) {
                    gatt.close();
                    post(callback -> callback.onError(gatt));
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                post(callback -> callback.disConnectedCallBack(gatt));
            }
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                linked.add(gatt);
                post(callback -> callback.connectedSuccessCallBack(gatt));
            } else {
                gatt.close();
                post(callback -> callback.onError(gatt));
            }
        }

        // Before API 33 the platform calls this form, the value being in the characteristic.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            notifyValue(gatt, characteristic, characteristic.getValue());
        }

        // From API 33 the platform calls only this form; its default would call the one above, so no super.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            notifyValue(gatt, characteristic, value);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            final BaseDevice device = DeviceConnectedBus.getInstance(appContext).getDevice(gatt.getDevice().getAddress());
            if (device == null) {
                return;
            }
            BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
            final String uuid = (characteristic != null ? characteristic.getUuid() : descriptor.getUuid()).toString();
            mainHandler.post(() -> device.onNotificationWritten(uuid));
        }
    };
}
