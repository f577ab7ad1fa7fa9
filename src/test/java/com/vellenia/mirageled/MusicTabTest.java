package com.vellenia.mirageled;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.vellenia.audiolibrary.mediaplayer.AudioController;
import com.vellenia.mirageled.activity.MainActivity;
import com.vellenia.mirageled.service.MusicAnalysisService;
import com.vellenia.mirageled.service.MusicService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;

import phone.HostVisualizer;
import phone.LedController;
import phone.PhoneMusic;
import phone.PhoneStart;

@RunWith(RobolectricTestRunner.class)
public class MusicTabTest {
    /**
     * The frames the controller receives when playback starts and when it pauses, compared whole
     * against what the controller recorded.
     */
    private static final String MUSIC_ON = "AAE90100000000000000FF";
    private static final String MUSIC_OFF = "AAE90000000000000000FF";
    private LedController led;
    private MainActivity main;

    /**
     * These SjtyApplication flags are static, so a value left by an earlier test in the same run
     * would otherwise carry into the next launch.
     */
    @Before
    public void reset() {
        SjtyApplication.first = false;
        SjtyApplication.isLvdong = false;
    }

    /**
     * Order matters: the controller must be in reach and the songs installed before launch,
     * because the app connects and reads the library while it starts.
     */
    private void open(boolean songs) {
        led = new LedController(PhoneStart.MAC, "YLK-01").inReach();
        if (songs) {
            PhoneMusic.install();
        }
        main = PhoneStart.launch();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_music);
        PhoneStart.idle();
        // Drops the frames sent while connecting and opening the tab, so each test sees only the
        // frames its own actions cause.
        led.frames.clear();
    }

    /**
     * Advances the main looper's fake clock by ms and runs every task that falls due, which is how
     * playback time moves forward here.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        PhoneStart.idle();
    }

    /**
     * The resource id the view's background was inflated from, so icon changes can be compared
     * with R.mipmap ids.
     */
    private int image(int id) {
        return shadowOf(main.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private void tapSong(int position) {
        ListView list = main.findViewById(R.id.music_list);
        // The row's own view and its position stand in for both the position and the id the list
        // listener receives.
        list.performItemClick(list.getChildAt(position), position, position);
        PhoneStart.idle();
    }

    @Test
    public void songListShowsTheLibraryNumbered() {
        open(true);
        ListView list = main.findViewById(R.id.music_list);
        // Each row reads "n:title", counted from 1, in the library's order.
        assertEquals(3, list.getCount());
        for (int i = 0; i < 3; i++) {
            TextView row = list.getChildAt(i).findViewById(R.id.songNameText);
            assertEquals((i + 1) + ":" + PhoneMusic.SONGS[i][0], row.getText().toString());
        }
    }

    @Test
    public void emptyLibraryShowsNoSongsAndPreviousNextDoNothing() {
        // With no songs, previous and next must neither change the song text nor send any frame,
        // even after two seconds.
        open(false);
        assertEquals(0, ((ListView) main.findViewById(R.id.music_list)).getCount());
        String song = text(R.id.singInfoText);
        click(R.id.upBt);
        click(R.id.nextBt);
        idle(2000);
        assertTrue(led.frames.isEmpty());
        assertEquals(song, text(R.id.singInfoText));
    }

    @Test
    public void tappingASongPlaysItWithTimeAndSeekBar() {
        open(true);
        tapSong(1);
        // Row 1 is Blue River, 245000 ms long, so the left part of the time text is 04:05 and the
        // seek bar's maximum is that length in ms; two idle seconds make the elapsed part 00:02.
        assertEquals("Blue River-Tom Reed", text(R.id.singInfoText));
        assertEquals("04:05|", text(R.id.currMusiTimeText));
        assertTrue(led.frames.contains(MUSIC_ON));
        idle(2000);
        assertEquals("04:05|00:02", text(R.id.currMusiTimeText));
        SeekBar seek = main.findViewById(R.id.music_seek_bar);
        assertEquals(245000, seek.getMax());
        assertEquals(2, seek.getProgress() / 1000);
    }

    @Test
    public void playPausePreviousNextAndSeek() {
        // Play with nothing tapped starts the first song, Morning Light at 185000 ms, hence 03:05.
        open(true);
        click(R.id.playBt);
        assertEquals(R.mipmap.stop, image(R.id.playBt));
        assertEquals(MUSIC_ON, led.lastFrame());
        idle(1000);
        assertEquals("03:05|00:01", text(R.id.currMusiTimeText));
        click(R.id.playBt);
        assertEquals(R.mipmap.paly, image(R.id.playBt));
        assertEquals(MUSIC_OFF, led.lastFrame());
        // While paused the clock keeps moving, but the elapsed time must stay at 00:01.
        idle(3000);
        assertEquals("03:05|00:01", text(R.id.currMusiTimeText));
        click(R.id.playBt);
        assertEquals(R.mipmap.stop, image(R.id.playBt));
        // Previous from the first song wraps to the last one, Night Drive; next then wraps back to
        // the first.
        click(R.id.upBt);
        assertEquals("Night Drive-Lea Stone", text(R.id.singInfoText));
        click(R.id.nextBt);
        assertEquals("Morning Light-Anna Berg", text(R.id.singInfoText));
        SeekBar seek = main.findViewById(R.id.music_seek_bar);
        // Setting the progress alone does nothing until the stop-tracking callback runs; the seek
        // to 120000 ms plus two idle seconds gives 02:02.
        seek.setProgress(120000);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        idle(2000);
        assertEquals("03:05|02:02", text(R.id.currMusiTimeText));
    }

    private int lastLevel() {
        // A level frame starts with AAFD and carries its level in the next byte, read here as hex,
        // so "AAFD32..." gives 50.
        String frame = led.lastFrame();
        assertTrue(frame, frame.startsWith("AAFD"));
        return Integer.parseInt(frame.substring(4, 6), 16);
    }

    @Test
    public void capturedFramesReachTheLightsWhilePlaying() {
        open(true);
        tapSong(0);
        // A 1024-byte FFT buffer that is zero except for the bins under test.
        byte[] fft = new byte[1024];
        fft[3] = 30;
        assertTrue(HostVisualizer.capture(fft));
        int quiet = lastLevel();
        fft[5] = 100;
        HostVisualizer.capture(fft);
        assertTrue(lastLevel() > quiet);
        // Pausing must stop level frames, so a capture afterwards adds no frame.
        click(R.id.playBt);
        int sent = led.frames.size();
        HostVisualizer.capture(fft);
        assertEquals(sent, led.frames.size());
    }

    /**
     * Sends an FFT frame whose only non-zero byte, at index 3, is the peak, and returns the frame
     * that reaches the lights.
     */
    private String level(int peak) {
        byte[] fft = new byte[1024];
        fft[3] = (byte) peak;
        HostVisualizer.capture(fft);
        return led.lastFrame();
    }

    @Test
    public void levelsFollowTheVolumeThresholdsAndStopAtFull() {
        open(true);
        tapSong(0);
        // volume 10 of 15: the peak is halved and under 8 it is dropped; 63 * 5 is sent as 255
        assertEquals("AAFD0000FF0000000000FF", level(15));
        assertEquals("AAFDFF00FF0000000000FF", level(127));
        // The app learns the new volume only from the broadcast, so setting the stream volume
        // alone would leave the old thresholds in use.
        main.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_MUSIC, 15, 0);
        main.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        PhoneStart.idle();
        // full volume: the peak is divided by three and under 10 it is dropped
        assertEquals("AAFD0000FF0000000000FF", level(30));
        assertEquals("AAFD3200FF0000000000FF", level(31));
        main.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        main.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        PhoneStart.idle();
        // muted: nothing to follow
        assertEquals("AAFD0000FF0000000000FF", level(127));
    }

    @Test
    public void rhythmToggleSendsColourThenRhythm() {
        open(true);
        // Each channel arrives halved in the colour frame: 200, 100 and 50 go out as 64, 32 and 19
        // hex, followed by the rhythm frame.
        SjtyApplication.setRGB(200, 100, 50);
        main.findViewById(R.id.isRhythmBt).performClick();
        idle(200);
        assertEquals("[AAF5643219FF, AAF30508FF]", led.frames.toString());
    }

    @Test
    public void playModeAlternatesOneAndTwo() {
        open(true);
        // model holds the play mode; clicks alternate it between 2 and 1, starting from the repeat
        // icon.
        MusicService service = ((SjtyApplication) main.getApplication()).getMusicService();
        assertEquals(R.mipmap.xunhuan, image(R.id.playModeBt));
        int[] icons = {R.mipmap.shunxu, R.mipmap.xunhuan, R.mipmap.shunxu};
        for (int i = 0; i < 3; i++) {
            click(R.id.playModeBt);
            assertEquals(icons[i], image(R.id.playModeBt));
            assertEquals(i % 2 == 0 ? 2 : 1, service.model);
        }
    }

    /**
     * One press is a down and then an up broadcast of the same key, each followed by idling so the
     * receiver runs.
     */
    private void press(int key) {
        send(KeyEvent.ACTION_DOWN, key);
        send(KeyEvent.ACTION_UP, key);
    }

    private void send(int action, int key) {
        main.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, key)));
        PhoneStart.idle();
    }

    @Test
    public void atASongsEndModeTwoPlaysItAgainAndModeOneTheNext() throws InterruptedException {
        open(true);
        // One click sets mode 2; 186000 ms is just past the first song's 185000 ms, so the same
        // song must be playing again.
        MusicService service = ((SjtyApplication) main.getApplication()).getMusicService();
        click(R.id.playModeBt);
        press(KeyEvent.KEYCODE_MEDIA_PLAY);
        idle(186000);
        assertTrue(service.isPlaying());
        assertEquals(service.getSongs().get(0), service.getCurrSong());
        // A second click sets mode 1, and the next 186000 ms must carry playback on to the second
        // song.
        click(R.id.playModeBt);
        Thread.sleep(1000); // MusicService takes one skip a second of the real clock
        idle(186000);
        assertEquals(service.getSongs().get(1), service.getCurrSong());
    }

    @Test
    public void mediaButtonsPlayPauseAndSkipOncePerPress() throws InterruptedException {
        open(true);
        MusicService service = ((SjtyApplication) main.getApplication()).getMusicService();
        press(KeyEvent.KEYCODE_MEDIA_PLAY);
        assertTrue(service.isPlaying());
        assertEquals(service.getSongs().get(0), service.getCurrSong());
        press(KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertFalse(service.isPlaying());
        // Next while paused leaves the current song where it is; next while playing moves one song
        // on.
        press(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals(service.getSongs().get(0), service.getCurrSong());
        press(KeyEvent.KEYCODE_MEDIA_PLAY);
        assertTrue(service.isPlaying());
        press(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals(service.getSongs().get(1), service.getCurrSong());
        // held for a second: one skip back
        send(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        Thread.sleep(1000);
        send(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals(service.getSongs().get(0), service.getCurrSong());
        // a shorter list while the third song plays: previous goes to the new list's last song
        service.chooseMusic(2);
        service.ResetPlaylist(new ArrayList<>(service.getSongs().subList(1, 2)));
        press(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals(service.getSongs().get(0), service.getCurrSong());
        assertTrue(service.isPlaying());
    }

    @Test
    public void musicPlayingOnAfterMainClosesReachesNoClosedScreen() {
        // After MainActivity is destroyed, playback, the song change at the end of the first song,
        // a visualizer capture and a media button must still work without touching the closed
        // screen.
        open(true);
        tapSong(0);
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnStop(main);
        instrumentation.callActivityOnDestroy(main);
        idle(190000);
        // 190000 ms passes the first song's 185000 ms, so the player has moved on to the second
        // song.
        assertEquals(PhoneMusic.SONGS[1][0], AudioController.getInstance(main).getNowPlaying().getName());
        HostVisualizer.capture(new byte[1024]);
        press(KeyEvent.KEYCODE_MEDIA_PLAY);
        assertTrue(((SjtyApplication) main.getApplication()).getMusicService().isPlaying());
    }

    @Test
    public void analysisStopsWhetherOrNotItRuns() {
        // Stopping before starting and stopping twice must both be accepted; capture reports true
        // only while analysis runs and false once it has stopped.
        MusicAnalysisService.AnalysisBinder binder = Robolectric.setupService(MusicAnalysisService.class).mAnalysisBinder;
        binder.stopAnalysis();
        binder.startAnalysis();
        assertTrue(HostVisualizer.capture(new byte[1024]));
        binder.stopAnalysis();
        binder.stopAnalysis();
        assertFalse(HostVisualizer.capture(new byte[1024]));
    }
}
