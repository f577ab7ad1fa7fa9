package com.vellenia.mirageled;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.vellenia.blelibrary.DeviceConnectedBus;
import com.vellenia.context.activity.WebviewSimpleActivity;
import com.vellenia.mirageled.activity.SettingsActivity;
import com.vellenia.mirageled.bean.SyncInfo;
import com.vellenia.mirageled.utils.SharedPreferencesHelper;
import com.vellenia.mirageled.widget.LoadingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import phone.LedController;
import phone.PhoneStart;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private static final String MAC2 = "C0:FF:EE:00:00:02";
    private ActivityController<SettingsActivity> screen;
    private SettingsActivity s;
    private ListView list;

    /** From the app's start: the colours tab's settings button, as the app opens the screen. */
    private void open() {
        Activity main = PhoneStart.launch();
        main.findViewById(R.id.settingsBt).performClick();
        // The settings screen is built from the intent MainActivity recorded as started, so it
        // receives the same extras the app passes.
        screen = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        s = screen.get();
        PhoneStart.idle();
        list = s.findViewById(R.id.deviceListView);
    }

    private void click(int id) {
        click(s.getWindow().getDecorView(), id);
    }

    private void click(View parent, int id) {
        parent.findViewById(id).performClick();
        PhoneStart.idle();
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The rows shown, sorted: "name+" with its check mark, "name-" without. */
    private String rows() {
        ArrayList<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.songNameText)).getText()
                    + (row.findViewById(R.id.gouView).getVisibility() == View.VISIBLE ? "+" : "-"));
        }
        Collections.sort(rows);
        return rows.toString();
    }

    /**
     * Returns the latest dialog after checking that it is showing and contains the given title
     * string, which tells the reset, pair-code and disconnect dialogs apart.
     */
    private static Dialog dialogShowing(int title) {
        Dialog d = ShadowDialog.getLatestDialog();
        ArrayList<View> found = new ArrayList<>();
        d.getWindow().getDecorView().findViewsWithText(found, d.getContext().getString(title), View.FIND_VIEWS_WITH_TEXT);
        assertTrue(d.isShowing() && !found.isEmpty());
        return d;
    }

    /**
     * The tests read 0 here before a connection and 1 after one succeeds.
     */
    private int bus() {
        return DeviceConnectedBus.getInstance(s).getSize();
    }

    @Test
    public void scanListsEachControllerInReachOnceByNameUnchecked() {
        // Silent: MainActivity's helper, still registered, tries each controller it has not tried yet; none answers.
        new LedController(PhoneStart.MAC, "YLK-01").silent().inReach();
        new LedController(MAC2, "YLK-02").silent().inReach();
        open();
        assertEquals("[YLK-01-, YLK-02-]", rows());
        click(R.id.scanView);
        // A pause and resume starts another scan without clearing the list, so both controllers
        // must still appear only once.
        screen.pause().resume(); // as on coming back to the screen: a scan that does not clear the list
        PhoneStart.idle();
        assertEquals("[YLK-01-, YLK-02-]", rows());
        assertEquals(2, list.getCount());
    }

    @Test
    public void tapConnectsAfterATimedOutTryAndItsStatusFillsSyncInfo() {
        new LedController(PhoneStart.MAC, "YLK-01").silent().inReach();
        open();
        // A silent controller never answers, so the loading dialog stays up until the timeout:
        // still showing 8199 ms after the tap and gone at 8200.
        list.performItemClick(list.getChildAt(0), 0, 0);
        idleFor(200);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog && loading.isShowing());
        idleFor(7999);
        assertTrue(loading.isShowing());
        idleFor(1);
        assertFalse(loading.isShowing());
        assertEquals(0, bus());
        // The same controller now answers (a new stand-in for its MAC), reporting mode 9 with the colours and
        // tailing of color_mode_common's entry 3.
        LedController led = new LedController(PhoneStart.MAC, "YLK-01").inReach();
        // Nine channels for three colours; the first colour, 255 128 0, is the one expected in
        // SyncInfo.
        int[] colours = {0xFF, 0x80, 0, 0x80, 0, 0xFF, 0, 0xFF, 0x80};
        System.arraycopy(colours, 0, led.colours, 0, 9);
        led.mode = 9;
        led.speed = 5;
        led.brightness = 0x40;
        list.performItemClick(list.getChildAt(0), 0, 0);
        idleFor(200);
        PhoneStart.idle();
        assertFalse(loading.isShowing());
        assertEquals("[YLK-01+]", rows());
        assertEquals(PhoneStart.MAC, SharedPreferencesHelper.getDeviceMac(s));
        assertTrue(led.frames.contains("AAFE0000000000000000FF"));
        SyncInfo info = SjtyApplication.syncInfo;
        assertEquals("5 64 3 1 255 128 0", info.getSpeed() + " " + info.getBrightness() + " " + info.getMode() + " "
                + info.getSwitchStatus() + " " + info.getR() + " " + info.getG() + " " + info.getB());
        idleFor(9000); // the timeout was cancelled
        assertEquals(1, bus());
    }

    @Test
    public void leavingRightAfterATapStartsNoConnectionAndShowsNoDialog() {
        new LedController(PhoneStart.MAC, "YLK-01").silent().inReach();
        open();
        idleFor(5000); // MainActivity's own try at launch times out
        // The tap comes after MainActivity's timeout, and the screen is destroyed at once, so
        // neither a dialog nor a connection to the now answering controller may follow.
        list.performItemClick(list.getChildAt(0), 0, 0);
        LedController led = new LedController(PhoneStart.MAC, "YLK-01").inReach();
        screen.pause().stop().destroy();
        idleFor(1000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        idleFor(8000);
        assertEquals(0, bus());
        assertTrue(led.frames.isEmpty());
    }

    @Test
    public void disconnectRowSendsDisconnectEmptiesBusAndClearsSavedMac() {
        // An answering controller is connected at launch, so its row already carries the check
        // mark.
        LedController led = new LedController(PhoneStart.MAC, "YLK-01").inReach();
        open();
        assertEquals("[YLK+]", rows());
        click(R.id.disconnectView);
        // Disconnect must send its frame, leave the bus empty, clear the saved MAC to an empty
        // string and empty the list.
        assertEquals("AAFC0501FF", led.lastFrame());
        assertEquals(0, bus());
        assertEquals("", SharedPreferencesHelper.getDeviceMac(s));
        assertEquals(0, list.getCount());
    }

    @Test
    public void resetConfirmSendsResetAndCancelSendsNothing() {
        LedController led = new LedController(PhoneStart.MAC, "YLK-01").inReach();
        open();
        int sent = led.frames.size();
        click(R.id.resetView);
        // Cancel closes the reset dialog without sending any frame.
        click(dialogShowing(R.string.reset_title).getWindow().getDecorView(), R.id.cancelBt);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(sent, led.frames.size());
        click(R.id.resetView);
        Dialog reset = dialogShowing(R.string.reset_title);
        click(reset.getWindow().getDecorView(), R.id.sureBt);
        assertEquals("AAF80501FF", led.lastFrame());
        assertEquals(s.getString(R.string.operation_success), ShadowToast.getTextOfLatestToast());
        assertFalse(reset.isShowing());
        // After the link drops, confirming reset shows the disconnect dialog instead.
        led.dropLink();
        PhoneStart.idle();
        click(R.id.resetView);
        click(reset.getWindow().getDecorView(), R.id.sureBt);
        dialogShowing(R.string.disconnect_title);
    }

    @Test
    public void pairCodeRowSendsMacLessLastByteAndShowsTips() {
        LedController led = new LedController(PhoneStart.MAC, "YLK-01").inReach();
        open();
        click(R.id.pariCodeView);
        // The pair-code frame is compared whole; the tips dialog then closes with its close
        // button, and without a link the row shows the disconnect dialog.
        assertEquals("AAF909C0FFEE0000FF", led.lastFrame());
        click(dialogShowing(R.string.pair_code_title).getWindow().getDecorView(), R.id.closeBt);
        led.dropLink();
        PhoneStart.idle();
        click(R.id.pariCodeView);
        dialogShowing(R.string.disconnect_title);
    }

    @Test
    public void policyRowsOpenTheirPagesAndBackCloses() throws Exception {
        open();
        int[] rows = {R.id.privacyView, R.id.userAgarmentView};
        String[] pages = {"privacy_policy.html", "user_agreement.html"};
        for (int i = 0; i < 2; i++) {
            click(rows[i]);
            // Each row starts WebviewSimpleActivity; its content's first child is the WebView
            // whose last loaded URL names the page in the app's assets.
            Activity web = Robolectric.buildActivity(WebviewSimpleActivity.class,
                    shadowOf(s).getNextStartedActivity()).setup().get();
            WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals("file:///android_asset/" + pages[i], shadowOf(view).getLastLoadedUrl());
            // Opening the asset throws if the page is not packaged, so this checks that the file
            // exists as well as the URL.
            web.getAssets().open(pages[i]).close();
        }
        assertFalse(s.isFinishing());
        click(R.id.backBt);
        assertTrue(s.isFinishing());
    }
}
