/*
 * Listens for Bluetooth adapter state changes and starts an activity by the implicit action
 * "DeviceDisconnect" when the adapter turns off; turning it on is only logged. The receiver keeps
 * the last received context in a field so its private notification helper can post a
 * high-importance "Bluetooth disconnected" notification on channel channel_id_1.
 */
package com.vellenia.mirageled.broadcast;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.vellenia.mirageled.R;

public class BluetoothBroadcast extends BroadcastReceiver {

    private final String CHANNEL_ID = "channel_id_1";
    private final String CHANNEL_NAME = "channel_name_1";
    /**
     * Set on every onReceive, so the notification helper relies on an earlier broadcast having
     * filled it in.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        String action = intent.getAction();
        if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            //获取蓝牙状态
            int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            // Only the final OFF and ON states are handled; the transitional TURNING states and
            // the ERROR default fall through with no action.
            switch (blueState) {
                case BluetoothAdapter.STATE_OFF:
                    Log.d("蓝牙状态", "蓝牙已关闭");
                    // Launches whichever activity declares the "DeviceDisconnect" action in its
                    // intent filter.
                    context.startActivity(new Intent("DeviceDisconnect"));
                    break;
                case BluetoothAdapter.STATE_ON:
                    Log.d("蓝牙状态", "蓝牙已打开");
                    break;
            }
        }
    }


    /**
     * 发送通知
     */
    private void senNotification() {
        //1.获取 通知管理器
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        //2. 创建通知
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        //3.设置属性
        builder.setSmallIcon(R.drawable.ic_launcher_background);
        builder.setTicker("蓝牙");
        builder.setContentTitle("蓝牙已断开");
        builder.setContentText("请重新连接蓝牙");
        builder.setWhen(System.currentTimeMillis());
        builder.setDefaults(NotificationCompat.DEFAULT_ALL);

        //4. 建立通知
        Notification notification = builder.build();

        //8.0 以上需要设置渠道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android 8.0 and later the channel must exist before notify is called; re-creating
            // it with the same id each time does no harm, and high importance lets the
            // notification show as a heads-up alert.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(channel);
        }
        //5. 发送通知
        manager.notify(1, notification);
    }
}
