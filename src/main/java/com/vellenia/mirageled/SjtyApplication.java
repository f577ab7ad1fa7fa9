/*
 * Keeps app-wide LED state in static fields that activities and fragments read and write directly:
 * connection status, mode, copy code, brightness level, current colour and a SyncInfo seeded in
 * onCreate. Activities registered through addActivity are all finished by exit, which then ends
 * the process. MusicService is bound through serviceConnection, and the service reference is
 * stored only when onServiceConnected arrives. Because of this, getMusicService returns null until
 * bindService has been called and the connection has been delivered.
 */
package com.vellenia.mirageled;

import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.vellenia.context.BaseApplication;
import com.vellenia.mirageled.activity.StartActivity;
import com.vellenia.mirageled.bean.SyncInfo;
import com.vellenia.mirageled.service.MusicService;
import com.vellenia.mirageled.utils.LogUtils;
import com.vellenia.net.NetInterface;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SjtyApplication extends BaseApplication {

    private static SjtyApplication instance;

    public static Map<String,BluetoothGatt> gattMap = new HashMap<>();
    public static int bleStatus ;
    public static final int UNCONNECT = 0;
    public static final int CONNECTED = 2;

    //模式
    public static int mode  = 1;
    public static final int FACTORY_CODE  = 1;
    public static final int LEARNING_CODE = 2;
    public static final int NOSETCODE = 1;
    public static final int COPY_CODE = 3;
    public static String copyCode = "";
    //当前亮度级别
    public static int currLevel = 200;
    private static Context mContext;
    //是否开启自动连接
    public static boolean isAtuoConnect = true;
    //开关窗口正在连接中
    public static boolean isConnecting = false;
    /**
     * 当前连接的设备名称
     */
    public static String connectedName = "";

    public static boolean first = false;

    public static int r = 255;
    public static int g = 255;
    public static int b = 255;

    public static boolean isLvdong = false;

    //是否是节奏模式
    public static boolean isMode = false;


    //已打开的Activity列表
    private List<Activity> activityList=new LinkedList<>();
    //MusicService
    private MusicService musicService;
    private MusicService.MusicBinder musicBinder;

    public static SyncInfo syncInfo ;

    /**
     * Returns the object stored by onCreate; if called before onCreate has run, it builds a new
     * SjtyApplication with new instead, and onCreate later replaces it.
     */
    public static SjtyApplication getInstance(){
        if (instance ==null){
            instance  = new SjtyApplication();
        }
        return  instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // Seeds the shared syncInfo so readers find brightness 0x99 (153) and speed 3 from
        // startup. MainActivity later overwrites the speed from device notification frames;
        // brightness is not written back here.
        syncInfo = new SyncInfo();
        syncInfo.setBrightness(0x99);
        syncInfo.setSpeed(3);
    }

    //添加到一个List中
    public   void  addActivity(Activity activity){
        activityList.add(activity);
    }

    //遍历所有的Activity并finish掉
    public  void exit(){
        // Only activities passed to addActivity are finished; System.exit then ends the whole
        // process regardless of what else is open.
        for (Activity activity:activityList) {
            activity.finish();
        }
        // 结束Java虚拟机
        System.exit(0);
    }

    public  void  bindService(){
        Intent startIntent=new Intent(this, MusicService.class);
        // BIND_AUTO_CREATE starts the service if needed; the binder comes back later, on
        // serviceConnection, not from this call.
        bindService(startIntent, serviceConnection,BIND_AUTO_CREATE);
    }

    public  MusicService getMusicService(){return  musicService;}

    public  void  unBindService(){
        unbindService(serviceConnection);
    }
    @Override
    public void onTerminate() {
        super.onTerminate();
        // 程序终止的时候执行
        unBindService();
    }

    private ServiceConnection serviceConnection =new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
           LogUtils.debug("BleApplication","服务绑定成功！");
           // The cast requires the binder to be the MusicBinder returned by MusicService in this
           // process; musicService is set from it for getMusicService.
           musicBinder = (MusicService.MusicBinder)service;
            musicService = musicBinder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Replaces all three shared colour channels at once; they start as white, 255/255/255.
     */
    public static void setRGB(int r1,int g1,int b1){
        r = r1;
        g = g1;
        b = b1;
    }



    @Override
    protected Class<? extends Activity> getLoginActivity() {
        return StartActivity.class;
    }

    @Override
    protected NetInterface.IRelogin getRelogin() {
        return new NetInterface.IRelogin() {
            @Override
            public void relgoinBefor() {

            }
        };
    }


    @Override
    protected String getProductId() {
        return "YOUR_PRODUCT_ID"; //这里填写产品ID
    }
}
