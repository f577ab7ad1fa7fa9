// Host stand-in for the LED-strip controller (a device, not rebuilt), on Robolectric's shadow Bluetooth stack:
// it shows up in a scan as "YLK-01", takes the GATT connection on service ae00 (ae01 written to, ae02 notifying),
// keeps every frame written to ae01, applies on/off, brightness, speed and colour frames to its state and answers
// the status query. Used by the start (phone.PhoneStart) and the tests.
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;

import com.vellenia.blelibrary.utils.StringHexUtils;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class LedController {
    private static final String BASE = "-0000-1000-8000-00805f9b34fb";

    public final String mac;
    public final String name;
    /** Every frame written to ae01, in order, as upper-case hex. */
    public final List<String> frames = new ArrayList<>();
    public int on = 1, brightness = 0x99, speed = 3, mode = 1;
    /** Three colours of three channels each; a colour frame sets the first. */
    public final int[] colours = {127, 127, 127, 0, 0, 0, 0, 0, 0};
    private boolean answers = true;
    private BluetoothGatt gatt;

    public LedController(String mac, String name) {
        this.mac = mac;
        this.name = name;
    }

    /** Switches Bluetooth on and puts the controller in reach of a scan; it answers connections unless silent(). */
    public LedController inReach() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::connected);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -40, 0L));
        return this;
    }

    /** A controller that never answers a connection. */
    public LedController silent() {
        answers = false;
        return this;
    }

    public String lastFrame() {
        return frames.isEmpty() ? null : frames.get(frames.size() - 1);
    }

    /** The link is lost, as when the controller is switched off. */
    public void dropLink() {
        shadowOf(gatt).notifyDisconnection(mac);
    }

    private void connected(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        BluetoothGattService service = new BluetoothGattService(uuid("ae00"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(uuid("ae01"),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(uuid("ae02"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(uuid("2902"),
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        BluetoothGattCallback app = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                app.onConnectionStateChange(g, status, state);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                app.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
                app.onCharacteristicWrite(g, ch, status);
                received(shadow.getLatestWrittenBytes(), app, notify);
            }
        });
        if (answers) {
            shadow.notifyConnection(mac);
        }
    }

    private void received(byte[] frame, BluetoothGattCallback app, BluetoothGattCharacteristic notify) {
        String hex = StringHexUtils.Bytes2HexString(frame);
        frames.add(hex);
        int value = frame.length > 2 ? frame[2] & 0xFF : 0;
        if (hex.startsWith("AAF1")) {
            on = value;
        } else if (hex.startsWith("AAF3") && frame.length == 11) {
            brightness = value;
        } else if (hex.startsWith("AAF4")) {
            speed = value;
        } else if (hex.startsWith("AAF5")) {
            for (int i = 0; i < 3; i++) {
                colours[i] = frame[2 + i] & 0xFF;
            }
        } else if (hex.startsWith("AAFE")) {
            // status as MainActivity reads it: byte 4 on/off, byte 5 brightness, byte 6 speed
            notify(app, notify, new byte[]{(byte) 0xBB, (byte) 0xFE, 0, 0, (byte) on, (byte) brightness, (byte) speed,
                    0, 0, 0, 0, 0, (byte) 0xFF});
            // status as SettingsActivity reads it: three colours, mode, brightness, tailing, speed, on/off
            byte[] status = {(byte) 0xAA, (byte) 0xFB, 0x13, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                    (byte) mode, (byte) brightness, 0, (byte) speed, (byte) on, (byte) 0xFF};
            for (int i = 0; i < 9; i++) {
                status[4 + i] = (byte) colours[i];
            }
            notify(app, notify, status);
        }
    }

    private void notify(BluetoothGattCallback app, BluetoothGattCharacteristic ch, byte[] value) {
        ch.setValue(value);
        app.onCharacteristicChanged(gatt, ch, value);
    }

    private static UUID uuid(String shortId) {
        return UUID.fromString("0000" + shortId + BASE);
    }
}
