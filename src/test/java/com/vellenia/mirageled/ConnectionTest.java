/*
 * Robolectric tests for the connection lifecycle: connecting at launch, the status query and its
 * reply, the five-second connect timeout, reconnecting on resume, and the reaction to Bluetooth
 * being turned off. Each test places an LedController before PhoneStart.launch. It then checks the
 * library's DeviceConnectedBus registry, the saved preferences, the loading dialog and the
 * Bluetooth icon. Reconnect attempts are triggered by an explicit pause followed by a resume
 * through the instrumentation.
 */
package com.vellenia.mirageled;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Intent;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.vellenia.blelibrary.DeviceConnectedBus;
import com.vellenia.mirageled.activity.MainActivity;
import com.vellenia.mirageled.utils.SharedPreferencesHelper;
import com.vellenia.mirageled.widget.LoadingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.UUID;

import phone.LedController;
import phone.PhoneStart;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
    /**
     * The status query is command FE with an all-zero payload. The controller receives it once for
     * each successful connection.
     */
    private static final String QUERY = "AAFE0000000000000000FF";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns how many devices the library's connected-device registry holds. In these tests that
     * is 1 while linked and 0 after a drop or a timeout.
     */
    private int bus() {
        return DeviceConnectedBus.getInstance(app).getSize();
    }

    /**
     * Returns the resource id the Bluetooth icon's background was inflated from, for comparison
     * with mipmap ids.
     */
    private int icon(MainActivity main) {
        return shadowOf(main.findViewById(R.id.bleIcon).getBackground()).getCreatedFromResId();
    }

    /**
     * Also asserts that the latest dialog is the LoadingDialog, so a different dialog shown later
     * fails the test instead of being read.
     */
    private static boolean loadingShowing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LoadingDialog);
        return dialog.isShowing();
    }

    @Test
    public void launchConnectsToControllerAndAsksForItsStatus() {
        LedController led = new LedController(PhoneStart.MAC, "YLK-01").inReach();
        MainActivity main = PhoneStart.launch();
        // The loading dialog was the first dialog shown, and it is already dismissed once launch
        // returns with a reply.
        assertTrue(ShadowDialog.getShownDialogs().get(0) instanceof LoadingDialog);
        assertFalse(loadingShowing());
        assertEquals(Arrays.asList(QUERY), led.frames);
        // Walks the GATT tree to the client configuration descriptor 2902 of characteristic ae02
        // under service ae00. The app must have written ENABLE_NOTIFICATION_VALUE there.
        BluetoothGattDescriptor ccc = DeviceConnectedBus.getInstance(app).getDevice(PhoneStart.MAC).getBluetoothGatt()
                .getService(uuid("ae00")).getCharacteristic(uuid("ae02")).getDescriptor(uuid("2902"));
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, ccc.getValue());
        // A successful connect stores the controller's MAC in preferences.
        assertEquals(PhoneStart.MAC, SharedPreferencesHelper.getDeviceMac(app));
        assertEquals(R.mipmap.ble_noconnected_icon, icon(main));
    }

    @Test
    public void statusReplyMovesBrightnessSwitchAndSpeed() {
        LedController led = new LedController(PhoneStart.MAC, "YLK-01").inReach();
        // The controller's state is set before launch, so the reply to the startup query carries
        // these values.
        led.on = 0;
        led.brightness = 100;
        led.speed = 4;
        MainActivity main = PhoneStart.launch();
        assertEquals(100, ((SeekBar) main.findViewById(R.id.brightness_seek_bar)).getProgress());
        // A brightness of 100 keeps the bar at 100 but shows as 78%.
        assertTrue(((TextView) main.findViewById(R.id.brightnessTextView)).getText().toString().endsWith(":78%"));
        // led.on = 0 leaves the switch unchecked.
        assertFalse(((ToggleButton) main.findViewById(R.id.ledSwitchBt)).isChecked());
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_mode);
        PhoneStart.idle();
        // Speed 4 puts the speed bar at progress 3, because the bar position is the speed minus
        // one. The label still shows 4.
        assertEquals(3, ((SeekBar) main.findViewById(R.id.speed_seek_bar)).getProgress());
        assertTrue(((TextView) main.findViewById(R.id.speedTextView)).getText().toString().endsWith(":4"));
    }

    @Test
    public void silentControllerIsDroppedAfterFiveSecondsAndTriedAgainOnTheNextResume() {
        LedController led = new LedController(PhoneStart.MAC, "YLK-01").silent().inReach();
        MainActivity main = PhoneStart.launch();
        // The loading dialog is still up at 4.9 s and gone at 5 s, so the attempt is abandoned at
        // five seconds.
        assertTrue(loadingShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertTrue(loadingShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(loadingShowing());
        assertEquals(0, bus());
        // The timeout leaves the registry empty, and no query ever reached the controller.
        assertTrue(led.frames.isEmpty());
        // A new answering controller is placed in reach. The resume after a pause starts a new
        // attempt, which connects and queries once.
        LedController answering = new LedController(PhoneStart.MAC, "YLK-01").inReach();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        PhoneStart.idle();
        assertEquals(1, bus());
        assertEquals(Arrays.asList(QUERY), answering.frames);
    }

    @Test
    public void lostLinkEmptiesBusAndNextResumeReconnects() {
        LedController led = new LedController(PhoneStart.MAC, "YLK-01").inReach();
        MainActivity main = PhoneStart.launch();
        led.dropLink();
        PhoneStart.idle();
        assertEquals(0, bus());
        // After the link drops, the registry empties and the icon changes to ble_noconnect_icon.
        assertEquals(R.mipmap.ble_noconnect_icon, icon(main));
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        PhoneStart.idle();
        assertEquals(1, bus());
        assertEquals(R.mipmap.ble_noconnected_icon, icon(main));
        // The same controller sees two queries, one for each connection.
        assertEquals(Arrays.asList(QUERY, QUERY), led.frames);
    }

    @Test
    public void bluetoothOffBringsMainForward() {
        new LedController(PhoneStart.MAC, "YLK-01").inReach();
        PhoneStart.launch();
        // With checkActivities(true), Robolectric throws if a started intent does not resolve to a
        // declared activity.
        shadowOf(app).checkActivities(true);
        // Broadcasting the adapter's STATE_OFF must make the app start an intent with action
        // DeviceDisconnect that resolves to MainActivity.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        PhoneStart.idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("DeviceDisconnect", started.getAction());
        assertEquals(MainActivity.class.getName(),
                app.getPackageManager().resolveActivity(started, 0).activityInfo.name);
    }

    /**
     * Expands a 16-bit short id with the Bluetooth base UUID, so 2902 becomes
     * 00002902-0000-1000-8000-00805f9b34fb.
     */
    private static UUID uuid(String shortId) {
        return UUID.fromString("0000" + shortId + "-0000-1000-8000-00805f9b34fb");
    }
}
