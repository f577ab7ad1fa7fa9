/*
 * Runs a music-player screen that plays the device's loaded tracks through the shared
 * AudioController and feeds audio levels to a connected Bluetooth LED device. onCreate loads the
 * tracks, gives them to the controller as its queue, registers a playback callback, and starts and
 * binds MusicAnalysisService; onCreateView inflates and wires the controls. The start and pause
 * callbacks switch isSendLvdongData and the device's rhythm mode, and the analysis service's level
 * callbacks forward values to the device only while that flag is set. Each device lookup reads the
 * saved MAC and asks DeviceConnectedBus, so with no matching device nothing is sent. onDestroy
 * removes the callbacks it registered and unbinds the service.
 */
package com.vellenia.mirageled.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import com.vellenia.audiolibrary.mediaplayer.AudioController;
import com.vellenia.audiolibrary.mediaplayer.core.AudioPlayer;
import com.vellenia.audiolibrary.mediaplayer.events.AudioCallback;
import com.vellenia.audiolibrary.mediaplayer.model.Music;
import com.vellenia.audiolibrary.mediaplayer.utils.MusicLoader;
import com.vellenia.blelibrary.DeviceConnectedBus;
import com.vellenia.mirageled.R;
import com.vellenia.mirageled.SjtyApplication;
import com.vellenia.mirageled.adapter.MusicAdapter;
import com.vellenia.mirageled.bean.Song;
import com.vellenia.mirageled.ble.SjtyDevice;
import com.vellenia.mirageled.service.MusicAnalysisService;
import com.vellenia.mirageled.service.MusicService;
import com.vellenia.mirageled.utils.SharedPreferencesHelper;

import java.util.ArrayList;

/**
 * Listens both to MusicService (completion and progress events) and to MusicAnalysisService (level
 * captures), and pushes results into its views or the LED device.
 */
public class MusicFragment extends Fragment
        implements MusicService.OnMusicCompleteListener , MusicAnalysisService.OnFftDataCaptureListener
{


    /**
     * Replaced in onCreate by the loaded list; the adapter and the controller queue are both given
     * this same list, and the previous and next buttons check its size before acting.
     */
    private ArrayList<Music> songList = new ArrayList<>();
    private ListView            songListView;
    private MusicAdapter        musicAdapter;
    private TextView            playTimeText;
    private Button              upBt;
    private Button              playBt;
    private Button              nextBt;
    private Button              playModeBt;
    /**
     * Total-duration prefix in the form "mm:ss|", shared by the progress paths so the current time
     * can be appended after it; for example 185000 ms gives "03:05|".
     */
    private String              musicTimeStr;
    private SeekBar             musicSeekBar;
    private ToggleButton        isRhythmBt;
    /**
     * 歌曲名、歌手名称
     */
    private TextView            singInfoText;
    /**
     * Gates level forwarding in both capture callbacks; audioStart sets it and audioPause clears
     * it.
     */
    private boolean isSendLvdongData = false;

    private MusicAnalysisService mMusicAnalysisService;
    /**
     * Stays null until the service connects or setServiceBinder runs, so setLvdongMode cannot
     * start analysis before then.
     */
    private MusicAnalysisService.AnalysisBinder mAnalysisBinder;

    private ServiceConnection mServiceConnection = new ServiceConnection(){
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder){
            // The service is bound in-process, so its binder can be cast directly to get the
            // service and register this fragment for level captures.
            mAnalysisBinder = (MusicAnalysisService.AnalysisBinder) iBinder;
            mMusicAnalysisService = mAnalysisBinder.getService();
            mAnalysisBinder.setOnFftDataCaptureListener(MusicFragment.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName){

        }
    };

    /**
     * Uses the looper of the thread that builds the fragment; message code 3 carries a finished
     * progress string from onMusicUpdateSeekBar, so the text is set on that thread.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            if (msg.what == 3) {
                String timeStr = (String) msg.obj;
                playTimeText.setText(timeStr);
            }
        }
    };


    private AudioCallback audioCallback;

    public MusicFragment(){
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The adapter and the controller queue are both built on this list, so list positions and
        // queue indexes line up.
        songList = MusicLoader.loadMusic(requireContext());
        musicAdapter = new MusicAdapter(getActivity().getApplicationContext(), songList);
        //设置播放的音乐列表
        AudioController.getInstance(SjtyApplication.getInstance()).setQueue(songList);
        // This callback writes to views that are only assigned in initView, so it must not fire
        // before onCreateView has run. onDestroy removes it.
        AudioController.getInstance(SjtyApplication.getInstance()).addAudioCallback(audioCallback = new AudioCallback(){
            @Override
            public void audioLoaded(Music nowPlaying){

            }

            @Override
            public void audioPlaySpeed(AudioController.PlaySpeed playSpeed){

            }

            @Override
            public void audioPlayMode(AudioController.PlayMode playMode){

            }

            @Override
            public void audioProgress(AudioPlayer.Status status, int time, int duration){
                // Time and duration arrive in milliseconds; the seek bar uses milliseconds and the
                // text uses whole seconds. Example: duration 185000 gives 185 s, "03" and "05", so
                // "03:05|"; time 62500 gives 62 s, "01:02", so the text is "03:05|01:02". Only
                // values under 10 get a leading zero, so minutes above 99 show three digits.
                int timeAll = duration / 1000;
                musicSeekBar.setMax(duration);
                String  musicAll_min   = (timeAll / 60) > 9 ? (timeAll / 60) + "" : "0" +
                        (timeAll / 60);
                String  musicAll_sec   = (timeAll % 60) > 9 ? (timeAll % 60) + "" : "0" +
                        (timeAll % 60);
                musicTimeStr = musicAll_min + ":" + musicAll_sec + "|";
                int     currentTime    = time / 1000;
                String  currMusic_min  = (currentTime / 60) > 9 ? (currentTime / 60) + "" : "0" +
                        (currentTime / 60);
                String  currMusic_sec  = (currentTime % 60) > 9 ? (currentTime % 60) + "" : "0" +
                        (currentTime % 60);
                String   progressTimeStr = musicTimeStr+currMusic_min + ":" + currMusic_sec;
                playTimeText.setText(progressTimeStr);
                musicSeekBar.setProgress(time);
            }

            @Override
            public void audioComplete(){
                setMusicTimeInfo();
            }

            @Override
            public void audioError(){

            }

            // Clearing the flag stops the capture callbacks sending levels before the device is
            // told mode 0; analysis itself keeps running.
            @Override
            public void audioPause(){
              playBt.setBackgroundResource(R.mipmap.paly);
                isSendLvdongData=false;
                setLvdongMode(0);
            }

            @Override
            public void audioStart(){
                // Mode 1 also starts analysis when the binder is set; the flag is raised after
                // that so levels go out from then on.
                setLvdongMode(1);
                isSendLvdongData=true;
                playBt.setBackgroundResource(R.mipmap.stop);

            }

            @Override
            public void audioRelease(){

            }
        });
        // The service is both started and bound, so it keeps running after onDestroy unbinds it.
        startAndBindAnalysisService();
    }

    /**
     * Uses the same intent for start and bind so both refer to one service instance.
     */
    private void startAndBindAnalysisService() {
        Intent mServiceIntent = new Intent(requireContext(), MusicAnalysisService.class);
        requireActivity().startService(mServiceIntent);
        requireActivity().bindService(mServiceIntent,mServiceConnection, Context.BIND_AUTO_CREATE);

    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_music, container, false);
        SjtyApplication  app   = ((SjtyApplication) getActivity().getApplication());

        // Registering here sends MusicService completion and progress events to this fragment;
        // onDestroy clears it again.
        MusicService musicService = app.getMusicService();
        musicService.setOnMusicCompleteListener(this);
        initView(view);
        // Shows the MusicService current song if it has one; otherwise the label stays empty until
        // setMusicTimeInfo fills it.
        Song currSong = musicService.getCurrSong();
        if (currSong != null) {
            String name    = currSong.getName();
            String singer  = currSong.getSinger();
            singInfoText.setText(name + "-" + singer);
        }

        // Each time the view is built, a connected device for the saved MAC receives setAAA with
        // 0; with no saved or connected device nothing is sent.
        String    deviceMac    = SharedPreferencesHelper.getDeviceMac(
                SjtyApplication.getInstance().getApplicationContext());
        SjtyDevice sjtyDevice = (SjtyDevice) DeviceConnectedBus.getInstance(getActivity()).getDevice(
                deviceMac);
        if (sjtyDevice != null) {
            sjtyDevice.setAAA(null,0);
        }
        return view;
    }

    private void initView(View view){
        singInfoText = view.findViewById(R.id.singInfoText);

        //播放模式
        playModeBt = view.findViewById(R.id.playModeBt);
        // The saved mode sets the icon at once, before any click.
        int modelNum = SharedPreferencesHelper.getMusicType(getActivity());
        //设置模式
        setPlayModeBtBg(modelNum);
        playModeBt.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Cycles the saved mode 1 to 2 to 1: from 2 the increment reaches 3, which wraps
                // to 1, so this button never selects mode 3. The new value is saved and passed to
                // MusicService.
                int num = SharedPreferencesHelper.getMusicType(getActivity());
                num++;
                if (num == 3) {
                    num = 1;
                }
                setPlayModeBtBg(num);
                SharedPreferencesHelper.saveMusicType(getActivity(), num);
                ((SjtyApplication) getActivity().getApplication()).getMusicService().setMusicModel(
                        num);
            }
        });
        playTimeText = view.findViewById(R.id.currMusiTimeText);
        //进度条
        musicSeekBar = view.findViewById(R.id.music_seek_bar);
        musicSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar){

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar){
                // Progress is in milliseconds because the max was set to the track duration, so it
                // can be passed straight to seekTo.
                AudioController.getInstance(SjtyApplication.getInstance()).seekTo(
                        seekBar.getProgress());
            }
        });
        upBt = view.findViewById(R.id.upBt);
        upBt.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // With an empty list there is no queue to step through, so the click is ignored.
                if (songList.size() > 0) {
                    AudioController.getInstance(SjtyApplication.getInstance()).previous();
                    // The icon, time text and rhythm mode are set right away instead of waiting
                    // for the controller's start callback.
                    playBt.setBackgroundResource(R.mipmap.stop);
                    setMusicTimeInfo();
                    setLvdongMode(1);
                }
            }
        });
        playBt = view.findViewById(R.id.playBt);
        playBt.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // The play icon and rhythm mode are not set here; they follow from the
                // controller's audioStart and audioPause callbacks.
                AudioController.getInstance(SjtyApplication.getInstance()).playOrPause();
            }
        });
        nextBt = view.findViewById(R.id.nextBt);
        nextBt.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                if (songList.size() > 0) {
                    AudioController.getInstance(SjtyApplication.getInstance()).next();
                    playBt.setBackgroundResource(R.mipmap.stop);
                    setMusicTimeInfo();
                    setLvdongMode(1);
                }
            }
        });
        //歌曲数据列表
        songListView = view.findViewById(R.id.music_list);
        songListView.setAdapter(musicAdapter);
        songListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id){
                // The clicked position is used directly as the queue index because the adapter and
                // the queue share songList.
                AudioController.getInstance(SjtyApplication.getInstance()).setPlayIndex(position);
                playBt.setBackgroundResource(R.mipmap.stop);
                setMusicTimeInfo();
                setLvdongMode(1);
            }
        });
        isRhythmBt = view.findViewById(R.id.isRhythmBt);
        // The toggle mirrors the app-wide static flag, so its state carries across view rebuilds.
        isRhythmBt.setChecked(SjtyApplication.isLvdong);
        isRhythmBt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
                // When turned on, a connected device first gets the app's stored r, g and b
                // values, then a fixed custom color 200 ms later, which keeps the two writes
                // apart.
                if (isChecked) {
                    SjtyApplication.isLvdong = true;
                    String deviceMac =
                            SharedPreferencesHelper.getDeviceMac(getActivity());
                    final SjtyDevice sjtyDevice =
                            (SjtyDevice) DeviceConnectedBus.getInstance(
                                    getContext()).getDevice(deviceMac);
                    if (sjtyDevice != null) {
                        sjtyDevice.setRBG(null, SjtyApplication.r, SjtyApplication.g,
                                SjtyApplication.b);
                        new Handler().postDelayed(new Runnable(){
                            @Override
                            public void run(){
                                sjtyDevice.setCustomColor(null, "F30508");
                            }
                        }, 200);
                    }
                } else {
                    String deviceMac =
                            SharedPreferencesHelper.getDeviceMac(getActivity());
                    // Resetting the shared flag makes the toggle appear unchecked the next time
                    // the view is built.
                    SjtyApplication.isLvdong = false;
                    SjtyDevice device =
                            (SjtyDevice) DeviceConnectedBus.getInstance(getContext())
                                    .getDevice(
                                            deviceMac);
                    if (device != null) {
                        new Handler().postDelayed(new Runnable(){
                            @Override
                            public void run(){
                            }
                        }, 200);
                    }
                }
            }
        });
        // With no tracks there is nothing to show, and setMusicTimeInfo would return early anyway.
        if (songList.size() > 0) {
            setMusicTimeInfo();
        }
    }

    /**
     * 设置播放模式
     */
    private void setPlayModeBtBg(int model){
        // Model 2 picks the shunxu icon, 3 the suiji icon, and any other value, including 1, the
        // xunhuan icon.
        if (model == 2) {
            playModeBt.setBackgroundResource(R.mipmap.shunxu);
        } else if (model == 3) {
            playModeBt.setBackgroundResource(R.mipmap.suiji);
        } else {
            playModeBt.setBackgroundResource(R.mipmap.xunhuan);
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Playback and analysis can go on without this screen, so none of them may call it back.
        AudioController.getInstance(SjtyApplication.getInstance()).removeAudioCallback(audioCallback);
        ((SjtyApplication) requireActivity().getApplication()).getMusicService().setOnMusicCompleteListener(null);
        // The binder is null if the service never connected, so the listener is only cleared when
        // there is one.
        if (mAnalysisBinder != null) {
            mAnalysisBinder.setOnFftDataCaptureListener(null);
        }
        // Unbinding drops this fragment's binding; the service was also started, so it stays
        // alive.
        requireActivity().unbindService(mServiceConnection);
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
    }

    @Override
    public void onDetach(){
        super.onDetach();
    }
    /**
     * 设置播放进度、时间信息
     */
    private void setMusicTimeInfo(){
        // Returns with the views unchanged when nothing is loaded; a total time that is not an
        // integer string makes parseInt throw NumberFormatException.
        final Music        nowPlaying = AudioController.getInstance(SjtyApplication.getInstance()).getNowPlaying();
        if (nowPlaying == null) {
            return;
        }
        int        totalTime    = Integer.parseInt(nowPlaying.getTotalTime());//歌曲总播放时间
        // A total of zero or less leaves the seek bar, time text and song label as they were.
        if (totalTime > 0) {
            musicSeekBar.setMax(totalTime);
            totalTime = totalTime / 1000;
            String    musicAll_min = (totalTime / 60) > 9 ? (totalTime / 60) + "" : "0" + (totalTime / 60);
            String    musicAll_sec = (totalTime % 60) > 9 ? (totalTime % 60) + "" : "0" +
                    (totalTime % 60);
            musicTimeStr =
                    musicAll_min + ":" + musicAll_sec + "|";
            // Only the total prefix is shown, for example "03:05|", until the next progress update
            // adds the current time.
            playTimeText.setText(musicTimeStr);
            StringBuilder builder = new StringBuilder();
            builder.append(nowPlaying.getName());
            builder.append("-");
            builder.append(nowPlaying.getAuthor());
            singInfoText.setText(builder.toString());
        }
    }

    @Override
    public void onMusicComplete(){
        // Completion refreshes the total time and label for the track that is now loaded.
        setMusicTimeInfo();
    }

    @Override
    public void onMusicUpdateSeekBar(int progress){
        // Example: progress 75000 gives 75 s and "01:15"; with no total yet the prefix defaults to
        // "00:00|", so the text becomes "00:00|01:15". The text goes through the handler while the
        // seek bar is set directly.
        int    currentTime   = progress / 1000;
        String currMusic_min = (currentTime / 60) > 9 ? (currentTime / 60) + "" : "0" +
                (currentTime / 60);
        String currMusic_sec = (currentTime % 60) > 9 ? (currentTime % 60) + "" : "0" +
                (currentTime % 60);
        Message msg = new Message();
        msg.what = 3;
        if (musicTimeStr == null) {
            musicTimeStr = "00:00|";
        }
        msg.obj = musicTimeStr + currMusic_min + ":" + currMusic_sec;
        handler.sendMessage(msg);
        musicSeekBar.setProgress(progress);
    }

    @Override
    public void onMusicPause(){

    }

    @Override
    public void onMusicStart(){
        setMusicTimeInfo();
    }

    @Override
    public void onMusicFftDataCapture(float db){
        String    deviceMac     =
                SharedPreferencesHelper.getDeviceMac(
                        SjtyApplication.getInstance().getApplicationContext());
        SjtyDevice sjtyDevice = (SjtyDevice) DeviceConnectedBus.getInstance(getActivity()).getDevice(
                deviceMac);
        if (sjtyDevice == null) {
            return;
        }
        if (sjtyDevice != null && isSendLvdongData) {
            sjtyDevice.setMusicLevel(null, (int) db);
        }
    }
//自定义音乐律动
    @Override
    public void onFftDataCapture(int value){
        String    deviceMac     =
                SharedPreferencesHelper.getDeviceMac(
                        SjtyApplication.getInstance().getApplicationContext());
        SjtyDevice sjtyDevice = (SjtyDevice) DeviceConnectedBus.getInstance(getActivity()).getDevice(
                deviceMac);
        if (sjtyDevice == null) {
            return;
        }
        if (sjtyDevice != null && isSendLvdongData) {
            sjtyDevice.setMusicLevel(null, value);
        }
    }
    @Override
    public void onWaveFormDataCapture(int data){

    }
    /**
     * Lets other code pass in the analysis binder and register for captures; it does not set
     * mMusicAnalysisService.
     */
    public void setServiceBinder(IBinder  iBinder){
        mAnalysisBinder = (MusicAnalysisService.AnalysisBinder) iBinder;
        mAnalysisBinder.setOnFftDataCaptureListener(this);
    }

    /**
     * State 1 starts analysis when the binder is set; every state is then sent to the device if it
     * is connected. State 0 only changes the device mode and does not stop analysis.
     */
    private void setLvdongMode(int state){
        if(mAnalysisBinder!=null){
            if(state==1){
                mAnalysisBinder.startAnalysis();
            }
        }
        String    deviceMac     = SharedPreferencesHelper.getDeviceMac(
                SjtyApplication.getInstance().getApplicationContext());
        SjtyDevice sjtyDevice = (SjtyDevice) DeviceConnectedBus.getInstance(getActivity()).getDevice(
                deviceMac);
        if (sjtyDevice == null) {
            return;
        }
        if (sjtyDevice != null) {
            sjtyDevice.setLvDongMode(null, state);
        }
    }

    public void onButtonPressed(Uri uri){

    }

}
