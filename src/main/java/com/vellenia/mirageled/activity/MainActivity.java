/*
 * Main screen hosting colour, mode and music fragments behind a bottom navigation bar, and driving
 * the Bluetooth connection to the LED device. On resume it registers bleCallbackHelper with
 * BleManager and scans when no device is connected. The first unseen scan result stops the scan,
 * starts a connect, shows a loading dialog and arms a five-second timeout in handler. A successful
 * connect wraps the Gatt in SjtyDevice, enables notifications, asks for full status, saves the MAC
 * and updates colorsFragment. Status frames from the device are parsed into brightness, on/off and
 * speed for the fragments, and a volume receiver keeps currentMusicVolume as a fraction of the
 * maximum.
 */
package com.vellenia.mirageled.activity;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.vellenia.blelibrary.BleManager;
import com.vellenia.blelibrary.DeviceConnectedBus;
import com.vellenia.blelibrary.base.interfaces.NotificationFilsh;
import com.vellenia.blelibrary.server.BleCallbackHelper;
import com.vellenia.blelibrary.utils.StringHexUtils;
import com.vellenia.mirageled.R;
import com.vellenia.mirageled.SjtyApplication;
import com.vellenia.mirageled.ble.SjtyDevice;
import com.vellenia.mirageled.fragment.ColorsFragment;
import com.vellenia.mirageled.fragment.ModeFragment;
import com.vellenia.mirageled.fragment.MusicFragment;
import com.vellenia.mirageled.service.MusicAnalysisService;
import com.vellenia.mirageled.utils.SharedPreferencesHelper;
import com.vellenia.mirageled.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面
 *
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Starts as a bare Fragment that is never added, so the first switchFragment call hides it and
     * adds the real target.
     */
    private Fragment currentFragment = new Fragment();

    private ModeFragment modeFragment = new ModeFragment();

    private ColorsFragment colorsFragment = new ColorsFragment();

    private MusicFragment musicFragment = new MusicFragment();

    /**
     * Stored and read only through setAllSwitchStatus and getAllSwtichStatus; starts true.
     */
    private boolean allSwitchStatus = true;

    /**
     * Holds devices already seen in this scan round so that repeated scan results for one device
     * start only one connection. Cleared on disconnect, error and connect timeout so the same
     * device can be picked up again.
     */
    private List<BluetoothDevice> filter = new ArrayList<>();
    Dialog disconnectDialog;

    /**
     * Held as a float so the division by it yields a fraction rather than an integer; for example
     * volume 5 of maximum 15 gives 0.333.
     */
    private float totalVolume;
    AudioManager audioManager;

    /**
     * Static so other classes can read the music volume ratio, from 0 to 1, without a reference to
     * this activity.
     */
    public static float currentMusicVolume ;


    private BleCallbackHelper bleCallbackHelper = new BleCallbackHelper(){
        @Override
        public void scanDeviceCallBack(BluetoothDevice bluetoothDevice) {
            super.scanDeviceCallBack(bluetoothDevice);
            // contains relies on BluetoothDevice.equals, which compares hardware addresses, so
            // repeat results for one device are dropped.
            if(filter.contains(bluetoothDevice)){
                return;
            }
            filter.add(bluetoothDevice);
            SharedPreferencesHelper.getDeviceMac(getApplicationContext());
            DeviceConnectedBus.getInstance(getApplicationContext()).getSize();
            BleManager bleManager = BleManager.getInstance(getApplicationContext());
            // Scanning stops before connecting so no further results start a second connection
            // while this one is pending.
            bleManager.stopScan();
            bleManager.connectDevice(bluetoothDevice.getAddress());

            // Message 1 is the connect timeout. connectedSuccessCallBack removes it; if it fires
            // first, handler clears the connected devices and filter and closes the dialog.
            handler.sendEmptyMessageDelayed(1, 5 *1000);
            try {
                if(mDialog!=null){
                    mDialog.show();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void connectedSuccessCallBack(BluetoothGatt bluetoothGatt) {
            super.connectedSuccessCallBack(bluetoothGatt);

            System.out.println("connectedSuccessCallBack-------------" );
            handler.removeMessages(1);
            final SjtyDevice sjtyDevice = new SjtyDevice(getApplicationContext(),bluetoothGatt);
            DeviceConnectedBus.getInstance(getApplicationContext()).addDevice(sjtyDevice);
            // Notifications are enabled first; once NotificationFilsh reports completion,
            // getAllStatus(null) requests the device status, whose reply comes back through
            // nofifyValueCallBack as a BBFE frame.
            sjtyDevice.setNotification(true);
            sjtyDevice.setNotificationFilsh(new NotificationFilsh() {
                @Override
                public void notificationFilsh(String value) {

                    if(sjtyDevice!=null){
                        sjtyDevice.getAllStatus(null);
                    }

                }
            });
            // The connected address is saved so the device MAC is available from
            // SharedPreferencesHelper afterwards.
            SharedPreferencesHelper.saveDeviceMac(getApplicationContext(),bluetoothGatt.getDevice().getAddress());
            try {
                if(mDialog!=null){
                    mDialog.dismiss();
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            if(colorsFragment != null){
                colorsFragment.ConnectSuccess();
            }
        }

        @Override
        public void nofifyValueCallBack(String s, BluetoothGatt gatt, byte[] data) {
            super.nofifyValueCallBack(s, gatt, data);
            // 接收数据
            String content = StringHexUtils.Bytes2HexString(data);
            // Data arrives as a hex string with two characters per byte. The frame must start with
            // BBFE and be longer than 24 characters, which is at least 13 bytes. Byte 4 (chars 8
            // to 10) is the on/off status, byte 5 (chars 10 to 12) is brightness, and byte 6 (chars
            // 12 to 14) is speed. For example, "...01 99 03..." at those positions gives on,
            // brightness 153 and speed 3.
            if(content.startsWith("BBFE") && content.length() > 24){
                if(colorsFragment != null){
                    int brightness = StringHexUtils.sixteenStr2Ten(content.substring(10,12));
                    int status = StringHexUtils.sixteenStr2Ten(content.substring(8,10));
                    colorsFragment.syncInfo(brightness,status);
                }

                if(modeFragment!=null){
                    int speed = StringHexUtils.sixteenStr2Ten(content.substring(12,14));
                    modeFragment.syncInfo(speed);
                    // Speed is also written to the shared syncInfo, so other screens see the
                    // device's value; brightness and status go only to colorsFragment.
                    SjtyApplication.syncInfo.setSpeed(speed);
                }
            }

        }

        @Override
        public void disConnectedCallBack(BluetoothGatt bluetoothGatt) {
            super.disConnectedCallBack(bluetoothGatt);
            // Emptying the connected list makes the next onResume see size 0 and scan again;
            // clearing filter lets the same device be picked up.
            DeviceConnectedBus.getInstance(MainActivity.this).removeAllDevice();
            filter.clear();
            if(colorsFragment != null){
                colorsFragment.disConenct();
            }
        }

        @Override
        public void onError(BluetoothGatt bluetoothGatt) {
            super.onError(bluetoothGatt);
            // The timeout message is not removed here, so if it is still pending it will later
            // clear devices and dismiss the dialog once more.
            filter.clear();
            DeviceConnectedBus.getInstance(getApplicationContext()).removeAllDevice();
            try {
                if(mDialog!=null){
                    mDialog.dismiss();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    private LoadingDialog mDialog;

    /**
     * Built without a Looper argument, so it runs on the thread that creates the activity, the
     * main thread, which lets it touch the dialog.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==1){
                DeviceConnectedBus.getInstance(getApplicationContext()).removeAllDevice();
                filter.clear();
                if(mDialog!=null){
                    mDialog.dismiss();
                }
            }
        }
    };

    private  MusicAnalysisService mMusicAnalysisService;


    private MusicAnalysisService.AnalysisBinder mAnalysisBinder;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getSupportActionBar().hide();

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        totalVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Sets the starting ratio before the volume receiver is registered in onResume, so the
        // value is valid from creation.
        currentMusicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / totalVolume;

        mDialog =  new LoadingDialog(this);

        // Shows the colours tab first; switchFragment only builds the transaction, so commit is
        // required here and in each tab branch.
        switchFragment(colorsFragment).commit();
        // 底部tab
        BottomNavigationView navigation = findViewById(R.id.navigation);
        navigation.setLabelVisibilityMode(BottomNavigationView.LABEL_VISIBILITY_LABELED);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        //自定义Tab 菜单文字颜色
        navigation.setItemTextColor(getBaseContext().getResources().getColorStateList(R.color.menu_text_color));
        //自定义Tab 菜单图标颜色
        navigation.setItemIconTintList(null);
        // Binding goes through the application, so the service connection belongs to the
        // application context rather than this activity.
        bindMusicService();
    }



    private  void bindMusicService(){
        SjtyApplication application = (SjtyApplication)getApplication();
        application.bindService();
    }



    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            // Returning true marks the tapped item as selected; an id outside these three returns
            // false and leaves the selection unchanged.
            switch (item.getItemId()) {
                case R.id.navigation_colors:
                    switchFragment(colorsFragment).commit();
                    return true;
                case R.id.navigation_mode:
                    switchFragment(modeFragment).commit();
                    return true;
                case R.id.navigation_music:
                    switchFragment(musicFragment).commit();
                    return true;

            }
            return false;
        }
    };

    /**
     * 切换Fragment
     *
     * @param targetFragment targetFragment
     */
    private FragmentTransaction switchFragment(Fragment targetFragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        //如果没有被add过
        if (!targetFragment.isAdded()) {
            //隐藏当前fragment
            if (currentFragment != null) {
                transaction.hide(currentFragment);
            }
            //add新的fragment
            transaction.add(R.id.fragment, targetFragment, targetFragment.getClass().getName());
        } else {
            transaction
                    .hide(currentFragment)
                    .show(targetFragment);
        }
        //更换fragment
        currentFragment = targetFragment;
        //返回事务，由调用方提交
        return transaction;
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Registered on every resume; myRegisterReceiver unregisters the previous receiver first
        // so only one stays active.
        myRegisterReceiver();
        BleManager bleManager = BleManager.getInstance(getApplicationContext());

        bleManager.registerCallback(bleCallbackHelper);
        // A connected device means no scan is needed, so any running scan is stopped and
        // colorsFragment is refreshed into its connected state.
        if(DeviceConnectedBus.getInstance(getApplicationContext()).getSize()==0){
            // Scan with the name filters YLK and YL; matches arrive in scanDeviceCallBack.
            bleManager.scanDevice(new String[]{"YLK","YL"});
        }else {
            bleManager.stopScan();
            if(colorsFragment!=null) {
                colorsFragment.ConnectSuccess();
            }
        }



    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver from the last onResume is released here; it is nulled so myRegisterReceiver
        // will not unregister it a second time.
        if (volumeReceiver != null) {
            unregisterReceiver(volumeReceiver);
            volumeReceiver = null;
        }
    }

    public void deviceDisconnectDialog(){
        // Prevents stacking a second copy while one is showing; the Dialog object is reused, but
        // its content view is inflated fresh on each call.
        if(disconnectDialog!= null && disconnectDialog.isShowing()){
            return;
        }
        View views = LayoutInflater.from(this).inflate(R.layout.device_disconnect_dialog, null);
        RelativeLayout dialogView = views.findViewById(R.id.dialog_view);
        if(disconnectDialog ==null){
            disconnectDialog = new Dialog(this,R.style.loading_dialog);
        }
        disconnectDialog.setCancelable(false);
        disconnectDialog.setCanceledOnTouchOutside(true);
        disconnectDialog.setContentView(dialogView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        disconnectDialog.show();

        // The button belongs to the newly inflated view, so the listener is attached on every call
        // and dismisses the shared disconnectDialog.
        Button closeBtn = views.findViewById(R.id.closeBt);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                disconnectDialog.dismiss();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    public void setAllSwitchStatus(boolean status){
        this.allSwitchStatus = status;
    }

    public boolean getAllSwtichStatus(){
        return this.allSwitchStatus;
    }

    /**
     * 注册广播
     */
    MyVolumeReceiver volumeReceiver;

    private void myRegisterReceiver() {
        // 避免每次onResume重复注册
        if (volumeReceiver != null) {
            unregisterReceiver(volumeReceiver);
        }
        volumeReceiver = new MyVolumeReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        this.registerReceiver(volumeReceiver, filter);

    }

    class MyVolumeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            {
                // Any volume change broadcast triggers this, but only the music stream is read, so
                // the ratio tracks the music stream alone.
                if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {// 音量变化时更新当前音量比例
                    currentMusicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / totalVolume;
                    Log.d("", "onReceive:122 "+ currentMusicVolume);
                }
            }
        }
    }
}
