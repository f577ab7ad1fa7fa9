/*
 * Drives a connected light device from a mode screen with two tabs: a common tab holding a speed
 * seek bar and a list of light modes, and a music tab holding six mode tiles and two microphone
 * source buttons. Each device action looks up the device by the MAC address saved in shared
 * preferences through DeviceConnectedBus. If no device is found it shows MainActivity's disconnect
 * dialog; otherwise it checks MainActivity's switch status before writing commands. Multi-step
 * writes are spaced with delayed Handler posts. currSpeed links the seek bar, the synced device
 * state and the speed suffix appended to light-mode commands.
 */
package com.vellenia.mirageled.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.vellenia.blelibrary.DeviceConnectedBus;
import com.vellenia.mirageled.R;
import com.vellenia.mirageled.SjtyApplication;
import com.vellenia.mirageled.activity.MainActivity;
import com.vellenia.mirageled.adapter.ModeListViewAdapter;
import com.vellenia.mirageled.bean.CustomModeCommond;
import com.vellenia.mirageled.bean.LightMode;
import com.vellenia.mirageled.bean.SyncInfo;
import com.vellenia.mirageled.ble.SjtyDevice;
import com.vellenia.mirageled.utils.SharedPreferencesHelper;
import com.vellenia.mirageled.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Must be hosted by MainActivity: every device action casts getActivity() to it for the disconnect
 * dialog and the switch check, so another host activity would fail with a ClassCastException on
 * the first tap.
 */
public class ModeFragment extends Fragment {


    private LinearLayout commonModeView;
    /**
     * Only one of the two panels is visible at a time; the tab buttons swap them.
     */
    private LinearLayout musicModeView;
    private Button commonModeBt;
    private Button musicModeBt;
    private SeekBar speedSeekbar;
    private TextView speedText;
    /**
     * Besides the seek bar, this is read by setModeInfo and syncInfo and by the delayed light-mode
     * command. That command reads it when the delayed post runs, not when the item is tapped.
     */
    private int currSpeed = 0;
    private ListView lightModeListView;
    /**
     * The adapter keeps the highlighted list position; the music tiles set it to -1 so the list
     * and a music tile are not highlighted together.
     */
    private ModeListViewAdapter modeListViewAdapter;

    private RelativeLayout musicMode1View, musicMode2View, musicMode3View, musicMode4View, musicMode5View, musicMode6View;
    /**
     * setMusicModeIconStatus changes only the first five of these images.
     */
    private ImageView musicMode1Img, musicMode2Img, musicMode3Img, musicMode4Img, musicMode5Img, musicMode6Img;
    /**
     * Their on/off backgrounds mark the active sound source; a music tile resets them to phone-on
     * after it sends its commands.
     */
    private ImageView phoneMicBt, pcbMicBt;
    /**
     * Shown only with the common tab, because none of the music-tab actions send a speed.
     */
    private RelativeLayout speedView;
    /**
     * Reassigned on every click. Each click's delayed runnables use the device that click looked
     * up, so a later lookup that finds no device does not reach them.
     */
    private SjtyDevice sjtyDevice;
    private List<CustomModeCommond> commondList = new ArrayList<>();

    private Handler handler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);

            switch (msg.what) {

                default:

                    break;
            }

        }
    };

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mode, container, false);
        initView(view);

        handler.sendEmptyMessageDelayed(1, 1000);
        // initView filled the seek bar and label from currSpeed's prior value; this overwrites
        // both with the last synced speed when one exists.
        setModeInfo(SjtyApplication.syncInfo);

        return view;
    }


    private void initView(View view) {
        commonModeView = view.findViewById(R.id.commonModeView);
        musicModeView = view.findViewById(R.id.musicModeView);
        speedView = view.findViewById(R.id.speedView);

        commonModeBt = view.findViewById(R.id.commModeBt);
         // Selecting the common tab highlights its button, greys the music button and shows the
         // speed panel along with the mode list.
         commonModeBt.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {

                 commonModeBt.setBackground(ModeFragment.this.getResources().getDrawable(R.drawable.top_menu_bg));
                 commonModeBt.setTextColor(Color.WHITE);
                 musicModeBt.setBackground(null);
                 musicModeBt.setTextColor(Color.parseColor("#c4c4c4"));
                 commonModeView.setVisibility(View.VISIBLE);
                 musicModeView.setVisibility(View.GONE);
                 speedView.setVisibility(View.VISIBLE);
             }
         });

         musicModeBt = view.findViewById(R.id.musicModeBt);
         // Mirror of the common tab, except that the speed panel is hidden along with the common
         // panel.
         musicModeBt.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {

                 musicModeBt.setBackground(ModeFragment.this.getResources().getDrawable(R.drawable.top_menu_bg));
                 musicModeBt.setTextColor(Color.WHITE);
                 commonModeBt.setBackground(null);
                 commonModeBt.setTextColor(Color.parseColor("#c4c4c4"));
                 commonModeView.setVisibility(View.GONE);
                 musicModeView.setVisibility(View.VISIBLE);
                 speedView.setVisibility(View.GONE);
             }
         });


        speedSeekbar = view.findViewById(R.id.speed_seek_bar);
        // A maximum of 4 gives five positions, 0..4, which map to device speeds 1..5.
        speedSeekbar.setMax(4);
        speedSeekbar.setProgress(currSpeed);
        speedSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // The speed is sent once, when the drag ends, rather than on every progress step, so a
            // single gesture yields one speed write. The label updates even if setSpeed returns
            // early because no device is found or the switch check fails.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // currSpeed 保存进度值(0~4)，设备速度为进度+1
                currSpeed = seekBar.getProgress();
                setSpeed(currSpeed + 1);
                speedText.setText(ModeFragment.this.getText(R.string.speed) + ":" + (currSpeed + 1));
            }
        });

        speedText = view.findViewById(R.id.speedTextView);
        // Initial label, e.g. currSpeed 0 shows the speed string followed by ":1".
        speedText.setText(ModeFragment.this.getText(R.string.speed) + ":" + (currSpeed + 1));

        lightModeListView = view.findViewById(R.id.lightModeListView);

        List<LightMode> lightModeList = Utils.getLightModeList();
        modeListViewAdapter = new ModeListViewAdapter(getActivity(), lightModeList);
        lightModeListView.setAdapter(modeListViewAdapter);
        // A tap clears the music icons, then sends two commands: the mode's main command at once,
        // and its speed-suffixed command 100 ms later.
        lightModeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
                final List<LightMode> lightModeList = modeListViewAdapter.getLightModeList();

                String mac_address = SharedPreferencesHelper.getDeviceMac(SjtyApplication.getInstance().getApplicationContext());
                final SjtyDevice sjtyDevice = ModeFragment.this.sjtyDevice = (SjtyDevice) DeviceConnectedBus.getInstance(getActivity()).getDevice(mac_address);
                MainActivity mainActivity = (MainActivity) getActivity();
                // The music icons are cleared before the device check, so they are reset even when
                // nothing is sent.
                setMusicModeIconStatus(0); //清空音乐模式选择状态
                // With no device the dialog is shown and the list highlight is left as it was.
                if (sjtyDevice == null) {
                    mainActivity.deviceDisconnectDialog();
                    return;
                }
                // If the switch check fails, nothing is sent and the highlight does not move.
                if (!mainActivity.getAllSwtichStatus())
                    return;
                modeListViewAdapter.setSelectedId(position);
                sjtyDevice.sendCustomCommond(null, lightModeList.get(position).getSendCommond());

                // new Handler() binds to the looper of the calling thread, which is the main
                // thread inside a click listener. The 100 ms delay keeps the second write from
                // following the first immediately.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Worked example: with currSpeed 2, "0" + 3 + "FF" appends "03FF" to the
                        // mode's second command. The two-character speed field holds only while
                        // currSpeed+1 stays in 0..9, as the seek bar range 0..4 ensures.
                        String command = modeListViewAdapter.getLightModeList().get(position).getSendCommond1() + "0" + (currSpeed + 1) + "FF";
                        sjtyDevice.sendCustomCommond(null, command);
                    }
                }, 100);


            }
        });


        musicMode1Img = view.findViewById(R.id.musicMode1Img);
        musicMode2Img = view.findViewById(R.id.musicMode2Img);
        musicMode3Img = view.findViewById(R.id.musicMode3Img);
        musicMode4Img = view.findViewById(R.id.musicMode4Img);
        musicMode5Img = view.findViewById(R.id.musicMode5Img);
        musicMode6Img = view.findViewById(R.id.musicMode6Img);

        musicMode1View = view.findViewById(R.id.musicMode1View);
        // Tile 1 highlights its icon and clears the list before looking up the device. If a device
        // is found and the switch check passes, it sends two colour commands 100 ms apart, sets
        // brightness 255 at 200 ms, and marks the phone microphone as on.
        musicMode1View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                modeListViewAdapter.setSelectedId(-1); //取消模式列表的选择
                // Icon and list changes happen before the device check, so they stay changed even
                // when no command is sent.
                setMusicModeIconStatus(1);

                String mac_address = SharedPreferencesHelper.getDeviceMac(SjtyApplication.getInstance().getApplicationContext());
                final SjtyDevice sjtyDevice = ModeFragment.this.sjtyDevice = (SjtyDevice) DeviceConnectedBus.getInstance(getActivity()).getDevice(mac_address);
                MainActivity mainActivity = (MainActivity) getActivity();
                if (sjtyDevice == null) {
                    mainActivity.deviceDisconnectDialog();
                    return;
                }
                if (!mainActivity.getAllSwtichStatus())
                    return;
                // The six tiles send this same pair of strings, differing only in one shared token
                // near the end; the second string follows 100 ms later.
                sjtyDevice.sendCustomCommond(null, "AAF90007 FF0000 00FF00 0000FF FFFF00 15 00 01 FF");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        modeListViewAdapter.getLightModeList();
                        sjtyDevice.sendCustomCommond(null, "AAF90107 FF00FF 00FFFF FFFFFF 000000 15 00 01 FF");
                    }
                }, 100);
                // Brightness is written last, 200 ms after the first write, so the three writes go
                // out in a fixed order, 100 ms apart.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sjtyDevice.setBrightness(null, 255);
                    }
                }, 200);
                // Reached only after the writes are scheduled; an early return leaves the
                // microphone icons as they were.
                phoneMicBt.setBackgroundResource(R.mipmap.app_mic_on);
                pcbMicBt.setBackgroundResource(R.mipmap.app_mic_off);
            }
        });

        musicMode2View = view.findViewById(R.id.musicMode2View);
        // Same sequence as tile 1, with this tile's token in both strings.
        musicMode2View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                modeListViewAdapter.setSelectedId(-1); //取消模式列表的选择
                setMusicModeIconStatus(2);


                String mac_address = SharedPreferencesHelper.getDeviceMac(SjtyApplication.getInstance().getApplicationContext());
                final SjtyDevice sjtyDevice = ModeFragment.this.sjtyDevice = (SjtyDevice) DeviceConnectedBus.getInstance(getActivity()).getDevice(mac_address);
                MainActivity mainActivity = (MainActivity) getActivity();
                if (sjtyDevice == null) {
                    mainActivity.deviceDisconnectDialog();
                    return;
                }
                if (!mainActivity.getAllSwtichStatus())
                    return;
                sjtyDevice.sendCustomCommond(null, "AAF90007 FF0000 00FF00 0000FF FFFF00 16 00 01 FF");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        modeListViewAdapter.getLightModeList();
                        sjtyDevice.sendCustomCommond(null, "AAF90107 FF00FF 00FFFF FFFFFF 000000 16 00 01 FF");
                    }
                }, 100);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sjtyDevice.setBrightness(null, 255);
                    }
                }, 200);

                phoneMicBt.setBackgroundResource(R.mipmap.app_mic_on);
                pcbMicBt.setBackgroundResource(R.mipmap.app_mic_off);
            }
        });

        musicMode3View = view.findViewById(R.id.musicMode3View);
        // Same sequence as tile 1, with this tile's token in both strings.
        musicMode3View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                modeListViewAdapter.setSelectedId(-1); //取消模式列表的选择
                setMusicModeIconStatus(3);


                String mac_address = SharedPreferencesHelper.getDeviceMac(SjtyApplication.getInstance().getApplicationContext());
                final SjtyDevice sjtyDevice = ModeFragment.this.sjtyDevice = (SjtyDevice) DeviceConnectedBus.getInstance(getActivity()).getDevice(mac_address);
                MainActivity mainActivity = (MainActivity) getActivity();
                if (sjtyDevice == null) {
                    mainActivity.deviceDisconnectDialog();
                    return;
                }
                if (!mainActivity.getAllSwtichStatus())
                    return;
                sjtyDevice.sendCustomCommond(null, "AAF90007 FF0000 00FF00 0000FF FFFF00 17 00 01 FF");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        modeListViewAdapter.getLightModeList();
                        sjtyDevice.sendCustomCommond(null, "AAF90107 FF00FF 00FFFF FFFFFF 000000 17 00 01 FF");
                    }
                }, 100);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sjtyDevice.setBrightness(null, 255);
                    }
                }, 200);

                phoneMicBt.setBackgroundResource(R.mipmap.app_mic_on);
                pcbMicBt.setBackgroundResource(R.mipmap.app_mic_off);
            }
        });

        musicMode4View = view.findViewById(R.id.musicMode4View);
        // Same sequence as tile 1, with this tile's token in both strings.
        musicMode4View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                modeListViewAdapter.setSelectedId(-1); //取消模式列表的选择
                setMusicModeIconStatus(4);


                String mac_address = SharedPreferencesHelper.getDeviceMac(SjtyApplication.getInstance().getApplicationContext());
                final SjtyDevice sjtyDevice = ModeFragment.this.sjtyDevice = (SjtyDevice) DeviceConnectedBus.getInstance(getActivity()).getDevice(mac_address);
                MainActivity mainActivity = (MainActivity) getActivity();
                if (sjtyDevice == null) {
                    mainActivity.deviceDisconnectDialog();
                    return;
                }
                if (!mainActivity.getAllSwtichStatus())
                    return;
                sjtyDevice.sendCustomCommond(null, "AAF90007 FF0000 00FF00 0000FF FFFF00 18 00 01 FF");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        modeListViewAdapter.getLightModeList();
                        sjtyDevice.sendCustomCommond(null, "AAF90107 FF00FF 00FFFF FFFFFF 000000 18 00 01 FF");
                    }
                }, 100);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sjtyDevice.setBrightness(null, 255);
                    }
                }, 200);

                phoneMicBt.setBackgroundResource(R.mipmap.app_mic_on);
                pcbMicBt.setBackgroundResource(R.mipmap.app_mic_off);
            }
        });

        musicMode5View = view.findViewById(R.id.musicMode5View);
        // Same sequence as tile 1, with this tile's token in both strings.
        musicMode5View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                modeListViewAdapter.setSelectedId(-1); //取消模式列表的选择
                setMusicModeIconStatus(5);

                String mac_address = SharedPreferencesHelper.getDeviceMac(SjtyApplication.getInstance().getApplicationContext());
                final SjtyDevice sjtyDevice = ModeFragment.this.sjtyDevice = (SjtyDevice) DeviceConnectedBus.getInstance(getActivity()).getDevice(mac_address);
                MainActivity mainActivity = (MainActivity) getActivity();
                if (sjtyDevice == null) {
                    mainActivity.deviceDisconnectDialog();
                    return;
                }
                if (!mainActivity.getAllSwtichStatus())
                    return;
                sjtyDevice.sendCustomCommond(null, "AAF90007 FF0000 00FF00 0000FF FFFF00 1a 00 01 FF");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        modeListViewAdapter.getLightModeList();
                        sjtyDevice.sendCustomCommond(null, "AAF90107 FF00FF 00FFFF FFFFFF 000000 1a 00 01 FF");
                    }
                }, 100);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sjtyDevice.setBrightness(null, 255);
                    }
                }, 200);

                phoneMicBt.setBackgroundResource(R.mipmap.app_mic_on);
                pcbMicBt.setBackgroundResource(R.mipmap.app_mic_off);
            }
        });

        musicMode6View = view.findViewById(R.id.musicMode6View);
        // Same sequence as tile 1. setMusicModeIconStatus(6) falls into its else branch, so this
        // tile resets all five icons rather than highlighting one.
        musicMode6View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                modeListViewAdapter.setSelectedId(-1); //取消模式列表的选择
                setMusicModeIconStatus(6);

                String mac_address = SharedPreferencesHelper.getDeviceMac(SjtyApplication.getInstance().getApplicationContext());
                final SjtyDevice sjtyDevice = ModeFragment.this.sjtyDevice = (SjtyDevice) DeviceConnectedBus.getInstance(getActivity()).getDevice(mac_address);
                MainActivity mainActivity = (MainActivity) getActivity();
                if (sjtyDevice == null) {
                    mainActivity.deviceDisconnectDialog();
                    return;
                }
                if (!mainActivity.getAllSwtichStatus())
                    return;
                sjtyDevice.sendCustomCommond(null, "AAF90007 FF0000 00FF00 0000FF FFFF00 19 00 01 FF");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        modeListViewAdapter.getLightModeList();
                        sjtyDevice.sendCustomCommond(null, "AAF90107 FF00FF 00FFFF FFFFFF 000000 19 00 01 FF");
                    }
                }, 100);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sjtyDevice.setBrightness(null, 255);
                    }
                }, 200);

                phoneMicBt.setBackgroundResource(R.mipmap.app_mic_on);
                pcbMicBt.setBackgroundResource(R.mipmap.app_mic_off);
            }
        });

        phoneMicBt = view.findViewById(R.id.phoneMicBt);
        // Choosing the phone microphone sends the source selection, then the same command pair and
        // brightness as tile 1, then marks phone on and board off.
        phoneMicBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // This runs before the null and switch checks and does its own device lookup. The
                // source is therefore written whenever a device exists, even if the switch check
                // then stops the rest.
                setLvdongMode(1);


                String mac_address = SharedPreferencesHelper.getDeviceMac(SjtyApplication.getInstance().getApplicationContext());
                final SjtyDevice sjtyDevice = ModeFragment.this.sjtyDevice = (SjtyDevice) DeviceConnectedBus.getInstance(getActivity()).getDevice(mac_address);
                MainActivity mainActivity = (MainActivity) getActivity();
                if (sjtyDevice == null) {
                    mainActivity.deviceDisconnectDialog();
                    return;
                }
                if (!mainActivity.getAllSwtichStatus())
                    return;
                sjtyDevice.sendCustomCommond(null, "AAF90007 FF0000 00FF00 0000FF FFFF00 15 00 01 FF");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        modeListViewAdapter.getLightModeList();
                        sjtyDevice.sendCustomCommond(null, "AAF90107 FF00FF 00FFFF FFFFFF 000000 15 00 01 FF");
                    }
                }, 100);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sjtyDevice.setBrightness(null, 255);
                    }
                }, 200);

                phoneMicBt.setBackgroundResource(R.mipmap.app_mic_on);
                pcbMicBt.setBackgroundResource(R.mipmap.app_mic_off);
            }
        });

        pcbMicBt = view.findViewById(R.id.pcbMicBt);
        pcbMicBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Status 0 selects the other source; the following sequence is identical to the
                // phone button's.
                setLvdongMode(0);

                String mac_address = SharedPreferencesHelper.getDeviceMac(SjtyApplication.getInstance().getApplicationContext());
                final SjtyDevice sjtyDevice = ModeFragment.this.sjtyDevice = (SjtyDevice) DeviceConnectedBus.getInstance(getActivity()).getDevice(mac_address);
                MainActivity mainActivity = (MainActivity) getActivity();
                if (sjtyDevice == null) {
                    mainActivity.deviceDisconnectDialog();
                    return;
                }
                if (!mainActivity.getAllSwtichStatus())
                    return;
                sjtyDevice.sendCustomCommond(null, "AAF90007 FF0000 00FF00 0000FF FFFF00 15 00 01 FF");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        modeListViewAdapter.getLightModeList();
                        sjtyDevice.sendCustomCommond(null, "AAF90107 FF00FF 00FFFF FFFFFF 000000 15 00 01 FF");
                    }
                }, 100);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sjtyDevice.setBrightness(null, 255);
                    }
                }, 200);

                // Icons are the reverse of the phone button's: phone off, board on.
                phoneMicBt.setBackgroundResource(R.mipmap.app_mic_off);
                pcbMicBt.setBackgroundResource(R.mipmap.app_mic_on);
            }
        });
    }

    /**
     * Writes the source selection with a fresh device lookup. Unlike the other actions, it shows
     * no dialog when no device is found and does not check the switch status.
     */
    private void setLvdongMode(int status) {
        String mac_address = SharedPreferencesHelper.getDeviceMac(SjtyApplication.getInstance().getApplicationContext());
        SjtyDevice device = (SjtyDevice) DeviceConnectedBus.getInstance(getActivity()).getDevice(mac_address);
        if(device==null){
            return;
        }

        if(device!=null){
            device.setLvDongMode(null,status);
        }
    }

    /**
     * Takes a device speed (1..5) and stores it as progress, e.g. speed 4 gives currSpeed 3. Only
     * the seek bar is updated here; the text label keeps its old number until setModeInfo runs or
     * a drag ends. The null check covers calls made before onCreateView has built the views.
     */
    public void syncInfo(int speed) {

        currSpeed = speed - 1;
        if (speedSeekbar != null) {
            speedSeekbar.setProgress(currSpeed);
        }
    }

    /**
     * number = 1~5:选中对应的音乐模式图标
     * 其他:清空状态
     */
    private void setMusicModeIconStatus(int number) {
        // The if-chain sets all five images on each call, so exactly one of them shows its
        // selected drawable for 1..5. Any other value, including 0 and 6, leaves all five normal.
        if (number == 1) {
            musicMode1Img.setBackgroundResource(R.mipmap.middle_selected);
            musicMode2Img.setBackgroundResource(R.mipmap.to_middle_normal);
            musicMode3Img.setBackgroundResource(R.mipmap.right_normal);
            musicMode4Img.setBackgroundResource(R.mipmap.left_normal);
            musicMode5Img.setBackgroundResource(R.mipmap.tuowei_normal);
        } else if (number == 2) {
            musicMode1Img.setBackgroundResource(R.mipmap.middle_normal);
            musicMode2Img.setBackgroundResource(R.mipmap.to_middle_selelcted);
            musicMode3Img.setBackgroundResource(R.mipmap.right_normal);
            musicMode4Img.setBackgroundResource(R.mipmap.left_normal);
            musicMode5Img.setBackgroundResource(R.mipmap.tuowei_normal);
        } else if (number == 3) {
            musicMode1Img.setBackgroundResource(R.mipmap.middle_normal);
            musicMode2Img.setBackgroundResource(R.mipmap.to_middle_normal);
            musicMode3Img.setBackgroundResource(R.mipmap.right_selected);
            musicMode4Img.setBackgroundResource(R.mipmap.left_normal);
            musicMode5Img.setBackgroundResource(R.mipmap.tuowei_normal);
        } else if (number == 4) {
            musicMode1Img.setBackgroundResource(R.mipmap.middle_normal);
            musicMode2Img.setBackgroundResource(R.mipmap.to_middle_normal);
            musicMode3Img.setBackgroundResource(R.mipmap.right_normal);
            musicMode4Img.setBackgroundResource(R.mipmap.left_selected);
            musicMode5Img.setBackgroundResource(R.mipmap.tuowei_normal);
        } else if (number == 5) {
            musicMode1Img.setBackgroundResource(R.mipmap.middle_normal);
            musicMode2Img.setBackgroundResource(R.mipmap.to_middle_normal);
            musicMode3Img.setBackgroundResource(R.mipmap.right_normal);
            musicMode4Img.setBackgroundResource(R.mipmap.left_normal);
            musicMode5Img.setBackgroundResource(R.mipmap.tuowei_selected);
        } else {
            musicMode1Img.setBackgroundResource(R.mipmap.middle_normal);
            musicMode2Img.setBackgroundResource(R.mipmap.to_middle_normal);
            musicMode3Img.setBackgroundResource(R.mipmap.right_normal);
            musicMode4Img.setBackgroundResource(R.mipmap.left_normal);
            musicMode5Img.setBackgroundResource(R.mipmap.tuowei_normal);
        }
    }


    /**
     * speed is the device speed (1..5), not the seek-bar progress.
     */
    private void setSpeed(int speed) {
        // Each call repeats the lookup and stores the result in the shared field, replacing
        // whatever an earlier click left there.
        String mac_address = SharedPreferencesHelper.getDeviceMac(SjtyApplication.getInstance().getApplicationContext());
        sjtyDevice = (SjtyDevice) DeviceConnectedBus.getInstance(getActivity()).getDevice(mac_address);


        MainActivity mainActivity = (MainActivity) getActivity();
        if (sjtyDevice == null) {
            mainActivity.deviceDisconnectDialog();
            return;
        }
        // The speed is sent only when a device exists and MainActivity's switch check passes.
        if (!mainActivity.getAllSwtichStatus())
            return;
        sjtyDevice.setSpeed(null, speed);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Runs on both hide and show. Either way the controls are refreshed from the application-wide
     * sync state, so speed changes synced while the fragment was hidden appear when it returns.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        setModeInfo(SjtyApplication.syncInfo);
    }

    public void setModeInfo(SyncInfo syncInfo) {


        // The view null checks let this be called before onCreateView or after the views are gone.
        // A null syncInfo leaves the controls untouched.
        if (speedText != null && speedSeekbar != null && syncInfo != null) {
            // Worked example: a synced speed of 5 gives currSpeed 4, the seek bar at its maximum,
            // and a label ending ":5".
            currSpeed = syncInfo.getSpeed() - 1;
            speedSeekbar.setProgress(currSpeed);
            speedText.setText(getResources().getString(R.string.speed) + ":" + (currSpeed + 1));
        }
    }
}
