/*
 * Routes media-button key events to the shared MusicService held by the application object. Pause
 * and track skips act only while music is playing. Play starts track 0 the first time in the
 * process, tracked by the static flag SjtyApplication.first, and on later presses resumes
 * playback.
 */
package com.vellenia.mirageled.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import com.vellenia.mirageled.SjtyApplication;
import com.vellenia.mirageled.service.MusicService;

public class MusicBroadcast extends BroadcastReceiver {
    private String TAG = "MediaButtonReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        intent.getAction();
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // This log runs before the key-down filter, so each physical press is logged twice.
        Log.i("MusicBroadcast", "--------------------recieve" + event.getKeyCode());
        SjtyApplication sjtyApplication = (SjtyApplication) context.getApplicationContext();
        MusicService musicService = sjtyApplication.getMusicService();
        // Each press arrives as a key-down and a key-up; only the key-down acts.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return;
        }
        // Any other key code, such as a combined play/pause key, is ignored.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MEDIA_PAUSE://暂停
                if (musicService.isPlaying()) {
                    musicService.stopMusic();
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY://播放
                // The flag is static on the application class, so it outlives each receiver
                // instance; once it is set, later play presses resume playback instead of
                // restarting at the first track.
                if (!SjtyApplication.first) {
                    musicService.chooseMusic(0);
                    SjtyApplication.first = true;
                } else {
                    if (!musicService.isPlaying()) {
                        musicService.startMusic();
                    }
                }

                break;
            // A skip only happens while music is playing.
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS://上一首
                if (musicService.isPlaying()) {
                    musicService.lastMusic();
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT://下一首
                if (musicService.isPlaying()) {
                    musicService.nextMusic();
                }
                break;
        }
    }
}
