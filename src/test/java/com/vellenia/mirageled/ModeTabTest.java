/*
 * Robolectric tests for the mode tab's light-mode list, speed bar, music modes and mic-source
 * buttons. Before each test a controller with speed 4 is placed, the app is launched and the mode
 * tab is opened. sent() runs an action, advances the main looper and returns only the new frames,
 * so the timing of delayed frames can be asserted. Light-mode rows send two F9 frames 100 ms
 * apart, carrying the row index plus one and the speed. Music modes send two F9 frames with their
 * own value, followed by a full-brightness frame.
 */
package com.vellenia.mirageled;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.vellenia.mirageled.activity.MainActivity;
import com.vellenia.mirageled.bean.LightMode;
import com.vellenia.mirageled.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import phone.LedController;
import phone.PhoneStart;

@RunWith(RobolectricTestRunner.class)
public class ModeTabTest {
    /**
     * Full-brightness frame, command F3 with 0xFF, sent after every music mode.
     */
    private static final String BRIGHT_255 = "AAF3FF00000000000000FF";
    private LedController led;
    private MainActivity main;
    private ListView list;

    @Before
    public void openModeTab() {
        led = new LedController(PhoneStart.MAC, "YLK-01").inReach();
        // Speed 4 is set before launch, so the status reply gives the rows speed byte 04 and the
        // bar progress 3.
        led.speed = 4;
        main = PhoneStart.launch();
        tab(R.id.navigation_mode);
        list = main.findViewById(R.id.lightModeListView);
    }

    private void tab(int id) {
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(id);
        PhoneStart.idle();
    }

    /** The frames the controller receives from the action and the next ms milliseconds. */
    private List<String> sent(Runnable action, long ms) {
        // Only frames added after this count are returned. They are copied because subList is a
        // view of the live list.
        int from = led.frames.size();
        action.run();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        return new ArrayList<>(led.frames.subList(from, led.frames.size()));
    }

    private void tapRow(int pos) {
        // Position and id are both passed as the row index.
        list.performItemClick(list.getChildAt(pos), pos, pos);
    }

    private void click(int id) {
        main.findViewById(id).performClick();
    }

    private int background(View v) {
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    /**
     * The two frames differ only in their mode value v at the same offset, and full brightness
     * always follows them.
     */
    private static List<String> musicFrames(String v) {
        return Arrays.asList("AAF90007FF000000FF000000FFFFFF00" + v + "0001FF",
                "AAF90107FF00FF00FFFFFFFFFF000000" + v + "0001FF", BRIGHT_255);
    }

    /**
     * Expects the selected image on row `row` and the normal image on every other row, so -1 means
     * none is highlighted. Each row view is built fresh from the adapter, which makes this read
     * the adapter's state.
     */
    private void assertHighlighted(int row) {
        List<LightMode> modes = Utils.getLightModeList();
        for (int i = 0; i < 12; i++) {
            LightMode m = modes.get(i);
            assertEquals("row " + i, i == row ? m.getSelectedImg1Id() : m.getImgId(),
                    background(list.getAdapter().getView(i, null, list).findViewById(R.id.img1)));
        }
    }

    @Test
    public void lightModeRowSendsItsTwoFramesWithTheSpeedAndIsHighlightedAlone() {
        // All 12 light modes are listed.
        assertEquals(12, list.getAdapter().getCount());
        // Row 0's first frame is sent at once and nothing follows within 99 ms. One more
        // millisecond brings the second frame, so the pair is 100 ms apart.
        List<String> frames = sent(() -> tapRow(0), 99);
        assertEquals(Arrays.asList("AAF90007FF000000FF000000FFFFFF00010001FF"), frames);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        // The second frame ends with speed byte 04 from the status reply.
        assertEquals("AAF9010700FFFFFF00FFFFFFFF00000001FF04FF", led.lastFrame());
        assertHighlighted(0);
        // Row 2 carries mode value 03, its index plus one, in both frames.
        assertEquals(Arrays.asList("AAF90007FF000000FF000000FFFFFF00030001FF",
                "AAE216A6B948A9813DD7A542392C0D836D88836B"), sent(() -> tapRow(2), 100));
        assertHighlighted(2);
    }

    @Test
    public void releasingTheSpeedBarSendsTheSpeedWhichLaterRowsCarry() {
        SeekBar bar = main.findViewById(R.id.speed_seek_bar);
        TextView label = main.findViewById(R.id.speedTextView);
        assertEquals("Speed:4", label.getText().toString());
        bar.setProgress(4);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // Bar progress 4 sends speed 5 (F4 05), and the label shows 5 too, so speed is progress
        // plus one.
        assertEquals("AAF40500000000000000FF", led.lastFrame());
        assertEquals("Speed:5", label.getText().toString());
        bar.setProgress(0);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // Progress 0 gives speed 1, so the lowest speed sent is 1.
        assertEquals("AAF40100000000000000FF", led.lastFrame());
        assertEquals(1, led.speed);
        // Row 1's second frame now ends with value 02, then FF, then speed 01.
        assertTrue(sent(() -> tapRow(1), 100).get(1).endsWith("02FF01FF"));
    }

    @Test
    public void tabButtonsSwitchBetweenLightModesWithSpeedAndMusicModes() {
        View modes = main.findViewById(R.id.lightModeListView);
        View speed = main.findViewById(R.id.speedView);
        View music = main.findViewById(R.id.musicModeView);
        click(R.id.musicModeBt);
        assertTrue(music.isShown());
        assertFalse(modes.isShown() || speed.isShown());
        // The active tab button's text turns white.
        assertEquals(Color.WHITE, ((Button) main.findViewById(R.id.musicModeBt)).getCurrentTextColor());
        click(R.id.commModeBt);
        assertTrue(modes.isShown() && speed.isShown());
        assertFalse(music.isShown());
        assertEquals(Color.WHITE, ((Button) main.findViewById(R.id.commModeBt)).getCurrentTextColor());
    }

    @Test
    public void eachMusicModeSendsItsFramesAndBrightnessAndShowsItsIcon() {
        int[] buttons = {R.id.musicMode1View, R.id.musicMode2View, R.id.musicMode3View,
                R.id.musicMode4View, R.id.musicMode5View, R.id.musicMode6View};
        String[] values = {"15", "16", "17", "18", "1A", "19"};
        // Only five icons are checked, so the sixth button (b = 5) must leave all five in their
        // normal image.
        int[] icons = {R.id.musicMode1Img, R.id.musicMode2Img, R.id.musicMode3Img, R.id.musicMode4Img, R.id.musicMode5Img};
        int[] on = {R.mipmap.middle_selected, R.mipmap.to_middle_selelcted, R.mipmap.right_selected,
                R.mipmap.left_selected, R.mipmap.tuowei_selected};
        int[] off = {R.mipmap.middle_normal, R.mipmap.to_middle_normal, R.mipmap.right_normal,
                R.mipmap.left_normal, R.mipmap.tuowei_normal};
        click(R.id.musicModeBt);
        for (int b = 0; b < 6; b++) {
            // A light-mode row is tapped first in each round, so the music click must clear that
            // row's highlight.
            sent(() -> tapRow(3), 100);
            final int id = buttons[b];
            // 200 ms covers both F9 frames and the brightness frame.
            assertEquals(musicFrames(values[b]), sent(() -> click(id), 200));
            assertEquals(255, led.brightness);
            assertHighlighted(-1);
            for (int i = 0; i < 5; i++) {
                assertEquals("button " + (b + 1) + " icon " + (i + 1), i == b ? on[i] : off[i],
                        background(main.findViewById(icons[i])));
            }
        }
    }

    @Test
    public void micButtonsSendTheSourceThenTheMusicModeAndSwapIcons() {
        click(R.id.musicModeBt);
        View phone = main.findViewById(R.id.phoneMicBt);
        View pcb = main.findViewById(R.id.pcbMicBt);
        // The pcb mic button sends source frame E9 00 first, then replays music mode 1 (value 15)
        // and brightness, and its icon shows on.
        List<String> frames = sent(pcb::performClick, 200);
        assertEquals("AAE90000000000000000FF", frames.get(0));
        assertEquals(musicFrames("15"), frames.subList(1, 4));
        assertEquals(R.mipmap.app_mic_on, background(pcb));
        assertEquals(R.mipmap.app_mic_off, background(phone));
        frames = sent(phone::performClick, 200);
        // The phone mic button sends E9 01 and swaps both icons back.
        assertEquals("AAE90100000000000000FF", frames.get(0));
        assertEquals(musicFrames("15"), frames.subList(1, 4));
        assertEquals(R.mipmap.app_mic_off, background(pcb));
        assertEquals(R.mipmap.app_mic_on, background(phone));
    }

    @Test
    public void switchedOffSendsNothingAndWithoutControllerTheDialogShows() {
        tab(R.id.navigation_colors);
        click(R.id.ledSwitchBt);
        // led.on reads 0 after the switch click sends its off frame.
        assertEquals(0, led.on);
        tab(R.id.navigation_mode);
        // While the light is off, neither a row tap nor a music button sends anything within 300
        // ms, and no row gets highlighted.
        assertEquals(0, sent(() -> {
            tapRow(0);
            click(R.id.musicMode1View);
        }, 300).size());
        assertHighlighted(-1);

        led.dropLink();
        PhoneStart.idle();
        tapRow(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // After the link drops, a row tap shows the disconnect dialog, recognised by its
        // dialog_view.
        assertTrue(dialog.isShowing() && dialog.findViewById(R.id.dialog_view) != null);
        dialog.findViewById(R.id.closeBt).performClick();
        assertFalse(dialog.isShowing());
        click(R.id.musicModeBt);
        // A music button also sends nothing and shows the dialog again.
        assertEquals(0, sent(() -> click(R.id.musicMode2View), 300).size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aControlTappedAfterTheLinkDropsLeavesTheEarlierTapsDelayedFramesHarmless() {
        tapRow(0);
        click(R.id.musicMode1View);
        led.dropLink();
        PhoneStart.idle();
        click(R.id.musicMode2View);
        // Advancing 300 ms runs any delayed sends scheduled by the taps before the drop. The test
        // passes only if they throw nothing and the dialog stays showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
