/*
 * Robolectric tests for the colours tab. They drive the real views of a launched MainActivity and
 * assert the exact hex frames the LedController records in led.frames. Every test except the
 * no-controller one calls start() first, which creates the controller before launch. Delayed sends
 * are run by advancing the paused main looper with idleFor. The expected frames send each colour
 * channel at half its value (255 becomes 7F), brightness as the raw bar progress, and the switch
 * as 00 or 01.
 */
package com.vellenia.mirageled;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vellenia.mirageled.activity.MainActivity;
import com.vellenia.mirageled.activity.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

import phone.LedController;
import phone.PhoneStart;

@RunWith(RobolectricTestRunner.class)
public class ColorsTabTest {
    private LedController led;
    private MainActivity main;

    private void start() {
        // The controller has to exist before launch. The test that launches without one gets the
        // disconnect dialog instead of frames.
        led = new LedController(PhoneStart.MAC, "YLK-01").inReach();
        main = PhoneStart.launch();
    }

    /**
     * Only ACTION_DOWN is dispatched, which SuperCircleView already reports. No up event follows.
     */
    private void touch(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    private void click(int id) {
        main.findViewById(id).performClick();
    }

    private static void idleFor(long ms) {
        // Advances the main looper's clock by ms, running any tasks posted with a delay that falls
        // within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void wheelSendsTheColourUnderTheTouch() {
        start();
        View wheel = main.findViewById(R.id.superCircleView);
        int w = wheel.getWidth(), h = wheel.getHeight();
        assertTrue(w > 0);
        // The right edge at mid-height gives hue 0, and a distance of w/2, which is at least the
        // radius, caps saturation at 1. That is pure red (255,0,0), sent with its channels halved
        // as 7F 00 00.
        touch(wheel, w, h / 2f);
        assertEquals("AAF57F0000FF", led.lastFrame());
        // The left edge gives 180°, which is cyan (0,255,255), sent as 00 7F 7F.
        touch(wheel, 0, h / 2f);
        assertEquals("AAF5007F7FFF", led.lastFrame());
    }

    @Test
    public void eachSwatchSendsItsColourTwiceAndTakesTheCheckMark() {
        start();
        int[] swatches = {R.id.commonColor1, R.id.commonColor2, R.id.commonColor3, R.id.commonColor4,
                R.id.commonColor5, R.id.commonColor6, R.id.classicColor1, R.id.classicColor2,
                R.id.classicColor3, R.id.classicColor4, R.id.classicColor5, R.id.classicColor6};
        int[] marks = {R.id.commonColor1Gou, R.id.commonColor2Gou, R.id.commonColor3Gou, R.id.commonColor4Gou,
                R.id.commonColor5Gou, R.id.commonColor6Gou, R.id.classicColor1Gou, R.id.classicColor2Gou,
                R.id.classicColor3Gou, R.id.classicColor4Gou, R.id.classicColor5Gou, R.id.classicColor6Gou};
        // Expected channel bytes for each swatch, in swatch order.
        String[] frames = {"00277F", "77007A", "2A5478", "3C247E", "007F53", "7F2E58",
                "7F7F00", "7F7F7F", "007F7F", "7F0000", "007F00", "00007F"};
        for (int i = 0; i < swatches.length; i++) {
            int before = led.frames.size();
            click(swatches[i]);
            String frame = "AAF5" + frames[i] + "FF";
            // The click itself sends only the first frame. The identical second frame arrives only
            // after the looper advances 50 ms.
            assertEquals(Arrays.asList(frame), led.frames.subList(before, led.frames.size()));
            idleFor(50);
            assertEquals(Arrays.asList(frame, frame), led.frames.subList(before, led.frames.size()));
            // After each click exactly one mark is visible, the clicked swatch's. The other eleven
            // are GONE.
            for (int j = 0; j < marks.length; j++) {
                assertEquals("swatch " + i + " mark " + j, i == j ? View.VISIBLE : View.GONE,
                        main.findViewById(marks[j]).getVisibility());
            }
        }
    }

    private int preview(Dialog d) {
        return ((GradientDrawable) d.findViewById(R.id.rgbBt).getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void rgbDialogOpensOnLastColourAndSendsOnlyOnConfirm() {
        start();
        click(R.id.commonColor3);
        idleFor(50);
        click(R.id.greenBt);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // The dialog opens on commonColor3's full colour (84,168,241). That swatch's frame 2A5478
        // is this colour halved and rounded down, so 241 becomes 120, which is 0x78.
        assertEquals(Color.rgb(84, 168, 241), preview(d));
        d.findViewById(R.id.RaddBt).performClick();
        d.findViewById(R.id.GreductBt).performClick();
        d.findViewById(R.id.BaddBt).performClick();
        // Each add or reduct button moves its channel by one. R+1, G−1 and B+1 give (85,167,242),
        // and the reverse three restore the start.
        assertEquals(Color.rgb(85, 167, 242), preview(d));
        d.findViewById(R.id.RreductBt).performClick();
        d.findViewById(R.id.GaddBt).performClick();
        d.findViewById(R.id.BreductBt).performClick();
        assertEquals(Color.rgb(84, 168, 241), preview(d));
        ((SeekBar) d.findViewById(R.id.red_seek_bar)).setProgress(200);
        ((SeekBar) d.findViewById(R.id.green_seek_bar)).setProgress(10);
        ((SeekBar) d.findViewById(R.id.blue_seek_bar)).setProgress(30);
        // The seek bars set the channels directly, and the preview follows them.
        assertEquals(Color.rgb(200, 10, 30), preview(d));
        int before = led.frames.size();
        d.findViewById(R.id.sureBt).performClick();
        assertFalse(d.isShowing());
        // Confirming sends exactly one frame: 200, 10 and 30 halved to 0x64, 0x05 and 0x0F.
        assertEquals(Arrays.asList("AAF564050FFF"), led.frames.subList(before, led.frames.size()));

        click(R.id.redBt);
        d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // The red button opens the same dialog, starting from the last confirmed colour.
        assertEquals(Color.rgb(200, 10, 30), preview(d));
        ((SeekBar) d.findViewById(R.id.blue_seek_bar)).setProgress(255);
        d.findViewById(R.id.cancelBt).performClick();
        assertFalse(d.isShowing());
        // Cancel discards the blue change, so the only frame added is the one from confirm.
        assertEquals(before + 1, led.frames.size());
    }

    @Test
    public void releasingBrightnessBarSendsItAndShowsPercentage() {
        start();
        SeekBar bar = main.findViewById(R.id.brightness_seek_bar);
        bar.setProgress(64);
        // Sending happens on release, so after setProgress the test calls the listener's
        // onStopTrackingTouch itself.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // The frame carries the raw progress 0x40 = 64, while the label shows it as a percentage.
        assertEquals("AAF34000000000000000FF", led.lastFrame());
        assertEquals("Brightness:50%", ((TextView) main.findViewById(R.id.brightnessTextView)).getText().toString());
    }

    @Test
    public void switchSendsOffAndOnAndWhileOffNothingElseIsSent() {
        start();
        click(R.id.ledSwitchBt);
        // The first click turns the light off, sending command F1 with 00.
        assertEquals("AAF10000000000000000FF", led.lastFrame());
        int before = led.frames.size();
        click(R.id.classicColor4);
        idleFor(50);
        SeekBar bar = main.findViewById(R.id.brightness_seek_bar);
        bar.setProgress(10);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // While the light is off, neither the swatch (including its delayed repeat) nor the
        // brightness release adds a frame.
        assertEquals(before, led.frames.size());
        click(R.id.ledSwitchBt);
        assertEquals("AAF10100000000000000FF", led.lastFrame());
        click(R.id.classicColor4);
        // Once the light is back on, swatches send again. classicColor4 is red, sent as 7F0000.
        assertEquals("AAF57F0000FF", led.lastFrame());
    }

    @Test
    public void withNoControllerASwatchShowsDisconnectDialogWhichCloses() {
        // No controller is created here, and the dialog is checked after idling 50 ms.
        main = PhoneStart.launch();
        click(R.id.commonColor1);
        idleFor(50);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.findViewById(R.id.closeBt).performClick();
        assertFalse(d.isShowing());
    }

    @Test
    public void settingsButtonOpensSettings() {
        start();
        click(R.id.settingsBt);
        // Only the intent recorded for the next activity is checked. Robolectric does not actually
        // run SettingsActivity.
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
