// Stand-in for the maker's audio library (not available): plays a queue of Music with one android.media.MediaPlayer.
package com.vellenia.audiolibrary.mediaplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.vellenia.audiolibrary.mediaplayer.core.AudioPlayer;
import com.vellenia.audiolibrary.mediaplayer.events.AudioCallback;
import com.vellenia.audiolibrary.mediaplayer.model.Music;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One instance per Application. Every AudioCallback call arrives on the main thread: the
 * MediaPlayer's listeners run on the looper of the thread that made the controller (the main
 * one, as the app does), and the progress ticker runs on a main-looper Handler.
 */
public class AudioController {

    private static final String TAG = "AudioController";
    private static final long PROGRESS_INTERVAL_MS = 1000;

    public enum PlaySpeed {
        SLOW, NORMAL, FAST
    }

    public enum PlayMode {
        LOOP, SINGLE, RANDOM
    }

    private static AudioController instance;

    private final Context             appContext;
    private final MediaPlayer         mediaPlayer;
    private final Handler             handler = new Handler(Looper.getMainLooper());
    private final List<Music>         queue = new ArrayList<>();
    private final List<AudioCallback> callbacks = new ArrayList<>();

    private int                playIndex = -1;
    private Music              nowPlaying;
    private AudioPlayer.Status status = AudioPlayer.Status.IDLE;

    private final Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            if (status != AudioPlayer.Status.PLAYING) {
                return;
            }
            int time = mediaPlayer.getCurrentPosition();
            int duration = mediaPlayer.getDuration();
            for (AudioCallback callback : snapshot()) {
                callback.audioProgress(AudioPlayer.Status.PLAYING, time, duration);
            }
            handler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    /** The controller of this context's Application; a different Application gets a new one. */
    public static synchronized AudioController getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.appContext != app) {
            if (instance != null) {
                instance.stopTicker();
            }
            instance = new AudioController(app);
        }
        return instance;
    }

    private AudioController(Context appContext) {
        this.appContext = appContext;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopTicker();
                status = AudioPlayer.Status.STOPPED;
                for (AudioCallback callback : snapshot()) {
                    callback.audioComplete();
                }
                next();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.w(TAG, "MediaPlayer error " + what + "/" + extra);
                stopTicker();
                status = AudioPlayer.Status.IDLE;
                nowPlaying = null;
                notifyError();
                return true;
            }
        });
    }

    /** Replaces the play queue with a copy of the given songs. */
    public void setQueue(List<Music> songs) {
        queue.clear();
        if (songs != null) {
            queue.addAll(songs);
        }
    }

    public void addAudioCallback(AudioCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeAudioCallback(AudioCallback callback) {
        callbacks.remove(callback);
    }

    /** Plays song i of the queue from its start. */
    public void setPlayIndex(int i) {
        if (i < 0 || i >= queue.size()) {
            return;
        }
        stopTicker();
        Music music = queue.get(i);
        playIndex = i;
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(appContext, music.getUri());
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException | IllegalArgumentException | IllegalStateException | SecurityException e) {
            Log.w(TAG, "cannot play " + music.getUri(), e);
            status = AudioPlayer.Status.IDLE;
            nowPlaying = null;
            notifyError();
            return;
        }
        nowPlaying = music;
        status = AudioPlayer.Status.PLAYING;
        for (AudioCallback callback : snapshot()) {
            callback.audioLoaded(music);
        }
        for (AudioCallback callback : snapshot()) {
            callback.audioStart();
        }
        startTicker();
    }

    /** Pauses a playing song, resumes a paused one, or starts the queue's first song. */
    public void playOrPause() {
        if (status == AudioPlayer.Status.PLAYING) {
            mediaPlayer.pause();
            status = AudioPlayer.Status.PAUSED;
            stopTicker();
            for (AudioCallback callback : snapshot()) {
                callback.audioPause();
            }
        } else if (status == AudioPlayer.Status.PAUSED) {
            mediaPlayer.start();
            status = AudioPlayer.Status.PLAYING;
            for (AudioCallback callback : snapshot()) {
                callback.audioStart();
            }
            startTicker();
        } else if (!queue.isEmpty()) {
            setPlayIndex(0);
        }
    }

    /** Plays the next song, after the last the first. */
    public void next() {
        if (queue.isEmpty()) {
            return;
        }
        setPlayIndex(playIndex < 0 ? 0 : (playIndex + 1) % queue.size());
    }

    /** Plays the previous song, before the first the last. */
    public void previous() {
        if (queue.isEmpty()) {
            return;
        }
        int size = queue.size();
        setPlayIndex(playIndex < 0 ? size - 1 : (playIndex - 1 + size) % size);
    }

    /** Moves within the loaded song; ignored when none is playing or paused. */
    public void seekTo(int ms) {
        if (status != AudioPlayer.Status.PLAYING && status != AudioPlayer.Status.PAUSED) {
            return;
        }
        mediaPlayer.seekTo(ms);
    }

    /** The song playing or paused; null before any song. */
    public Music getNowPlaying() {
        return nowPlaying;
    }

    /** The MediaPlayer's audio session, e.g. for a Visualizer. */
    public int getAudioSessionId() {
        return mediaPlayer.getAudioSessionId();
    }

    private void startTicker() {
        handler.removeCallbacks(progressTicker);
        handler.postDelayed(progressTicker, PROGRESS_INTERVAL_MS);
    }

    private void stopTicker() {
        handler.removeCallbacks(progressTicker);
    }

    private void notifyError() {
        for (AudioCallback callback : snapshot()) {
            callback.audioError();
        }
    }

    /** A copy, so a callback may add another while being called. */
    private List<AudioCallback> snapshot() {
        return new ArrayList<>(callbacks);
    }
}
