/*
 * Plays the device's audio files with a single MediaPlayer and keeps the playlist, the current
 * index and a play mode. Binding loads the library from MediaStore into songs and paths, registers
 * the media-button receiver and returns a binder that exposes the service object. Clients then set
 * an OnMusicCompleteListener and call chooseMusic, nextMusic, lastMusic, startMusic and stopMusic.
 * When a track ends, playModel picks the next one according to model. A Timer posts the playback
 * position to the listener every second. Unbinding releases the player and stops the timer.
 */
package com.vellenia.mirageled.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.vellenia.mirageled.utils.LogUtils;
import com.vellenia.mirageled.R;
import com.vellenia.mirageled.activity.MainActivity;
import com.vellenia.mirageled.bean.Song;
import com.vellenia.mirageled.broadcast.MusicBroadcast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class MusicService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {


    public static final int ARTISTS = 1;
    public static final int ALBUMS = 2;
    public static final int SONGS = 3;
    /**
     * Controls playModel: 2 replays the current song, 3 jumps to a random position and any other
     * value plays the next song; it is set by setMusicModel, or by complete when its argument
     * isn't -1.
     */
    public int model;
    public static final String TAG = MusicService.class.getName();
    private MediaPlayer mediaPlayer;
    private MusicBroadcast musicBroadcast;
    /**
     * Kept in the same order as songs: nextMusic and lastMusic load paths.get(i) but read currSong
     * from songs.get(i).
     */
    private ArrayList<String> paths = new ArrayList<>();
    private ArrayList<String> names = new ArrayList<>();
    private ArrayList<String> singers = new ArrayList<>();

    private AudioManager mAudioManager;
    private ComponentName mComponent;
    private RemoteViews remoteViews;
    private Random random;
    Visualizer visualizer;

    public MusicService() {
    }

    public ArrayList<Bitmap> bitmaps = new ArrayList<>();
    public List<Song> songs = new ArrayList<>();
    private Timer mTimer;
    private Song currSong;
    /**
     * -1 means no song has been chosen yet; chooseMusic treats -1 as 0, and nextMusic moves from
     * -1 to 0.
     */
    private int currentIndex = -1;
    private NotificationManager manager;
    private PendingIntent pendingIntent;
    private Notification notification;
    private boolean isFirst = true;
    private OnMusicCompleteListener listener;

    @Override
    public void onCreate() {
        super.onCreate();
        mediaPlayer = new MediaPlayer();
    }

    /**
     * Every bind queries MediaStore and appends the results to songs, then returns a new binder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.debug(TAG, "---------onBind-------");
        initMusic();
        sendMusicBroadcast();
        return new MusicBinder();
    }

    /**
     * Registers MusicBroadcast by component name with AudioManager so it receives media-button
     * events; the mAudioManager and mComponent set here are what onUnbind uses to unregister.
     */
    private void sendMusicBroadcast() {
        // 通过AudioManager注册mediaButton广播
        new MusicBroadcast();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_BUTTON);

        // 获取 AudioManager
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // 注册广播
        mComponent = new ComponentName(getPackageName(), MusicBroadcast.class.getName());
        mAudioManager.registerMediaButtonEventReceiver(mComponent);
    }


    @Override
    public boolean onUnbind(Intent intent) {
        LogUtils.debug("BleApplication", "服务解绑成功！");
        mAudioManager.unregisterMediaButtonEventReceiver(mComponent);
        if (musicBroadcast != null) {
            unregisterReceiver(musicBroadcast);
            musicBroadcast = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        return super.onStartCommand(intent, flags, startId);
    }

    public List<Song> getSongs() {
        return songs;
    }

    public void setMusicModel(int model) {

        this.model = model;
    }

    private void setListener(Intent intent) {
        String action = intent.getAction();
        intent.getStringExtra(BUTTON_INDEX);
        TextUtils.equals(action, ACTION_NOTIFICATION);
    }

    /**
     * Depends on sendNotification having set manager and notification first; it also restarts the
     * progress timer with the given model.
     */
    private void setNotificationData() {
        complete(model, true);
        manager.notify(1, notification);
    }

    private void initRemoteView() {
    }

    /**
     * The builder and the channel share this id, which ties the notification to the channel
     * created on Android O and later.
     */
    private final String CHANNEL_ID = "channel_id_2";
    private final String CHANNEL_NAME = "channel_name_2";
    private final String ACTION_NOTIFICATION = "music";
    private final String BUTTON_INDEX = "click";
    private final String BUTTON_PLAY = "play";
    private final String BUTTON_NEXT = "next";
    private final String BUTTON_LAST = "last";

    public void SetSongs(int type) {
    }

    /**
     * Builds a notification that uses remoteViews as its content and opens MainActivity when
     * tapped, then makes the service a foreground service with it.
     */
    private void sendNotification() {
        manager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);

        //设置最小图标
        builder.setSmallIcon(R.mipmap.special_bdefault);
        //设置内容
        builder.setContent(remoteViews);
        //设置意图
        Intent notIntent = new Intent(this, MainActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notIntent, 0);

        builder.setContentIntent(contentIntent);


        notification = builder.build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(channel);
        }
        //  这里 id 不能是 0
        startForeground(1, notification);

    }

    /**
     * Resumes only when the player is idle in playback; the error and completion listeners are set
     * again each time, and the listener gets onMusicComplete before onMusicStart, as it does on a
     * skip.
     */
    public void startMusic() {
        Log.i("tag", "-------------startMusic()-------------------");
        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnCompletionListener(this);
            if (listener != null) {
                listener.onMusicComplete();
                listener.onMusicStart();
            }
        }

    }

    public void initMusic() {
        ContentResolver contentResolver = getContentResolver();
        // The fifth query argument is the sort order, so rows are ordered by IS_MUSIC rather than
        // filtered by it.
        Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                null, null, MediaStore.Audio.Media.IS_MUSIC);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Song song = new Song();
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)); //数据
                song.setPath(path);
                song.setName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME)));
                song.setSinger(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)));
                song.setDuration(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)));
                song.setAudio(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID))); //专辑id
                song.setId(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID)));//文件id
                songs.add(song);
            }
        }
        // Appends the path and singer of every song in songs, including songs added by earlier
        // calls.
        for (Song song : songs) {
            if (song != null) {
                paths.add(song.getPath());
                singers.add(song.getSinger());
            }
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Replaces songs and paths so that they stay aligned; currentIndex is left as it is, so the
     * next skip moves from the old position.
     */
    public void ResetPlaylist(List<Song> list) {
        songs.clear();
        songs.addAll(list);
        paths.clear();
        for (Song song : list) {
            paths.add(song.getPath());
            int length = song.getName().length();
            singers.add(song.getSinger());
        }
    }

    /**
     * Pauses rather than stops, so startMusic resumes at the same position.
     */
    public void stopMusic() {
        Log.i("tag", "-------------stopMusic()-------------------");
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            if (listener != null) {
                listener.onMusicPause();
            }
        }

    }

    /**
     * Debounce timestamps for nextMusic: calls at 0 ms and 600 ms play only once, and a call at
     * 1200 ms plays because lastTime moves only when a call is accepted.
     */
    private long nextTime = 0;
    private long lastTime = 0;

    public void nextMusic() {
        nextTime = System.currentTimeMillis();
        if (nextTime - lastTime < 1000) {
            return;
        }
        lastTime = nextTime;
        if (songs.size() <= 0) {
            return;
        }

        // Wraps at the end: with 3 paths, index 2 goes to 0.
        if (currentIndex < paths.size() - 1) {
            currentIndex++;
        } else {
            currentIndex = 0;
        }
        try {
            // MediaPlayer accepts a new data source only after reset; if an IOException occurs,
            // currSong keeps its old value but the listener is still notified.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(paths.get(currentIndex));
            mediaPlayer.prepare();
            mediaPlayer.start();
            currSong = songs.get(currentIndex);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (listener != null) {
            listener.onMusicComplete();
            listener.onMusicStart();
        }
    }

    private long nextTime1 = 0;
    private long lastTime1 = 0;

    public void lastMusic() {
        nextTime1 = System.currentTimeMillis();
        if (nextTime1 - lastTime1 < 1000) {
            return;
        }
        lastTime1 = nextTime1;
        if (songs.size() <= 0) {
            return;
        }

        // Wraps to the last song before the first one, or when the list has shrunk below the
        // index. It has its own timestamps, so it is not debounced against nextMusic.
        if (currentIndex > 0 && currentIndex <= paths.size()) {
            currentIndex--;
        } else {
            currentIndex = paths.size() - 1;
        }
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(paths.get(currentIndex));
            mediaPlayer.prepare();
            mediaPlayer.start();
            currSong = songs.get(currentIndex);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (listener != null) {
            listener.onMusicComplete();
            listener.onMusicStart();
        }

    }

    @Override
    public void onCompletion(MediaPlayer media) {
        playModel();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        mediaPlayer.reset();
        chooseMusic(currentIndex);
        Log.d("what:", "what:" + what + " extra: " + extra);
        return true;
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    /**
     * -1 is treated as the first song; the listeners are set before prepare, and complete(-1,
     * true) restarts the progress timer without changing model.
     */
    public void chooseMusic(int selMusic) {
        Log.i("tag", "-------------chooseMusic()-------------------");
        currentIndex = selMusic;//当前选择歌曲的索引
        if (selMusic == -1) {
            currentIndex = 0;
            selMusic = 0;
        }
        if (songs.size() <= 0) {
            return;
        }
        try {
            mediaPlayer.reset();
            if (songs.get(selMusic).getPath() != null && songs.get(selMusic).getPath() != "") {
                mediaPlayer.setDataSource(this, Uri.parse(songs.get(selMusic).getPath()));
            } else {
                mediaPlayer.setDataSource(songs.get(selMusic).getPath());
            }
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.prepare();
            mediaPlayer.start();
            complete(-1, true);
            currSong = songs.get(currentIndex);
            if (listener != null) {
                listener.onMusicStart();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * With model 2 and index 4, the index is set to 3 and nextMusic plays 4 again; with model 3
     * and a random pick r, nextMusic plays r + 1, or 0 when r is the last index.
     */
    private void playModel() {

        random = new Random();
        switch (model) {
            case 2://如果是单曲循环
                setIndex(getIndex() - 1);
                nextMusic();
                break;
            //如果是随机播放
            case 3:
                int index = random.nextInt(paths.size());
                setIndex(index);
                nextMusic();
                break;
            //如果是顺序播放
            default:
                nextMusic();
                break;
        }
    }

    /**
     * When start is false nothing happens; otherwise any running timer is replaced by one that
     * reports the position right away and then every 1000 ms.
     */
    public void complete(int model, boolean start) {
        if (!start){
            return;
        }
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread, not the main thread; the null check covers a
                // player that onUnbind or onDestroy has released.
                if (listener != null && mediaPlayer != null) {
                    listener.onMusicUpdateSeekBar(mediaPlayer.getCurrentPosition());
                }
            }
        }, 0, 1000);

        if (model != -1) {
            this.model = model;
        }
    }

    public Song getCurrSong() {
        return currSong;
    }

    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    public int getPlayPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    public void seekToPosition(int pos) {
        mediaPlayer.seekTo(pos);
    }

    public int getIndex() {
        return currentIndex;
    }

    /**
     * Has no bounds check; playModel uses it to steer which song nextMusic loads.
     */
    public void setIndex(int index) {
        this.currentIndex = index;
    }

    /**
     * When onUnbind has already released the player, the player is null and this cleanup skips it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * On each skip or resume, onMusicComplete is called before onMusicStart; onMusicUpdateSeekBar
     * receives positions in milliseconds from the timer thread.
     */
    public interface OnMusicCompleteListener {

        void onMusicStart();

        void onMusicPause();

        void onMusicComplete();

        void onMusicUpdateSeekBar(int position);

        void onWaveFormDataCapture(int tmp);

        void onFftDataCapture(int result);

    }

    public void setOnMusicCompleteListener(OnMusicCompleteListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the service object itself, so bound clients call its methods directly in the same
     * process.
     */
    public class MusicBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }
}
