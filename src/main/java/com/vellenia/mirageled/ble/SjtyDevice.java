/*
 * Builds control frames for an LED controller and sends them over Bluetooth LE, on top of
 * BaseDevice, which supplies sendCommand and the GATT service named by the three UUID methods.
 * Each command method turns its arguments into a hex string and passes it to sendCommand with the
 * caller's listener. It also supplies a parser that hands the notification text back unchanged.
 * Every frame except sendCustomCommond's starts with "AA" and ends with "FF". A shared Handler
 * drives two timed flags: isSend limits the string form of setCustomColor to one frame per 40 ms,
 * and isMusic is held false for 100 ms after each setRBG call.
 */
package com.vellenia.mirageled.ble;

import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.vellenia.blelibrary.base.impl.BaseDevice;
import com.vellenia.blelibrary.base.interfaces.AnalyticDataInterface;
import com.vellenia.blelibrary.utils.StringHexUtils;
import com.vellenia.mirageled.SjtyApplication;

public class SjtyDevice extends BaseDevice
{
    public DataListener dataListener;

    public void setDataListener(DataListener dataListener) {
        this.dataListener = dataListener;
    }

    public interface DataListener {
        void notifyData(String data);
    }

    public SjtyDevice(Context mContext, BluetoothGatt bluetoothGatt)
    {
        super(mContext, bluetoothGatt);
    }

    /**
     *
     * @param r  红色，发送时除以2
     * @param g  绿色，发送时除以2
     * @param b  蓝色，发送时除以2
     */
    public <T> void setRBG(AnalyticDataInterface.ReturnDataInterface<T> dataListener, int r, int g, int b) {
        // Clearing isMusic and the application-wide isMode flag marks a direct color choice. The
        // timer below restores isMusic only and leaves SjtyApplication.isMode false.
        isMusic = false;
        SjtyApplication.isMode = false;

        // Removing the pending message first restarts the 100 ms window, so a fast run of color
        // changes keeps isMusic false until 100 ms after the last one.
        handler.removeMessages(2);
        handler.sendEmptyMessageDelayed(2, 100);

        String command = "AAF5";
        // Each channel is halved with integer division before conversion: r=255 sends 127 and r=1
        // sends 0, so input from 0 to 255 reaches the device as 0 to 127.
        command += StringHexUtils.ten2SixteenOfOneByte(r/2);
        command += StringHexUtils.ten2SixteenOfOneByte(g/2);
        command += StringHexUtils.ten2SixteenOfOneByte(b/2);
        command += "FF";
        // The parser returns the notification text as is, and the cast to T is unchecked, so
        // callers get a String whatever T they declare.
        sendCommand(command, dataListener, new AnalyticDataInterface<T>()
        {
            @Override
            public String notifiUuId()
            {
                return getNotifyUUID();
            }

            @Override
            public T analyticData(String data)
            {
                return (T) data;
            }

            @Override
            public String getTopString()
            {
                return "";
            }
        });
    }

    /**
     *
     * @param value  亮度
     */
    public <T> void setBrightness(AnalyticDataInterface.ReturnDataInterface<T> dataListener, int value) {
        // Brightness is the single payload byte after F3, followed by seven zero bytes and FF.
        // That makes an 11-byte frame when the value fits one byte.
        String command = "AAF3";
        command +=StringHexUtils.ten2SixteenOfOneByte(value);
        command +="00000000000000FF";
        sendCommand(command, dataListener, new AnalyticDataInterface<T>()
        {
            @Override
            public String notifiUuId()
            {
                return getNotifyUUID();
            }

            @Override
            public T analyticData(String data)
            {
                return (T) data;
            }

            @Override
            public String getTopString()
            {
                return "";
            }
        });
    }


    /**
     *
     * @param value  模式
     */
    public <T> void setModel(AnalyticDataInterface.ReturnDataInterface<T> dataListener, int value) {
        // Also uses F3, like setBrightness, but carries 05 as the first payload byte with the mode
        // number after it and no padding. Mode 3 becomes AA F3 05, then the one-byte hex of 3,
        // then FF.
        String command = "AAF305";
        command += StringHexUtils.ten2SixteenOfOneByte(value);
        command +="FF";
        sendCommand(command, dataListener, new AnalyticDataInterface<T>()
        {
            @Override
            public String notifiUuId()
            {
                return getNotifyUUID();
            }

            @Override
            public T analyticData(String data)
            {
                return (T) data;
            }

            @Override
            public String getTopString()
            {
                return "";
            }
        });
    }


    /**
     *
     * @param value  速度
     */
    public <T> void setSpeed(AnalyticDataInterface.ReturnDataInterface<T> dataListener, int value) {
        // The speed frame mirrors brightness: one value byte after F4, then seven zero padding
        // bytes.
        String command = "AAF4";
        command += StringHexUtils.ten2SixteenOfOneByte(value);
        command +="00000000000000FF";
        sendCommand(command, dataListener, new AnalyticDataInterface<T>()
        {
            @Override
            public String notifiUuId()
            {
                return getNotifyUUID();
            }

            @Override
            public T analyticData(String data)
            {
                return (T) data;
            }

            @Override
            public String getTopString()
            {
                return "";
            }
        });
    }

    /**
     *
     * @param value 开关
     */
    public <T> void setAllSwitch(AnalyticDataInterface.ReturnDataInterface<T> dataListener, int value) {
        // Uses the same layout under F1, with value as the single payload byte.
        String command = "AAF1";
        command +=StringHexUtils.ten2SixteenOfOneByte(value);
        command +="00000000000000FF";
        sendCommand(command, dataListener, new AnalyticDataInterface<T>()
        {
            @Override
            public String notifiUuId()
            {
                return getNotifyUUID();
            }

            @Override
            public T analyticData(String data)
            {
                return (T) data;
            }

            @Override
            public String getTopString()
            {
                return "";
            }
        });
    }

    /**
     * 参数依次为 r1，g1，b1，r2，g2，b2，r3，g3，b3，亮度
     */
    public <T> void setCustomColor(AnalyticDataInterface.ReturnDataInterface<T> dataListener, int r1, int g1, int b1, int r2, int g2, int b2, int r3, int g3, int b3, int light) {
        // Channels here are sent at full value, not halved as in setRBG. The 0E after F6 comes
        // before ten bytes: three RGB triples in order, then the brightness.
        String command = "AAF60E";
        command +=StringHexUtils.ten2SixteenOfOneByte(r1);
        command +=StringHexUtils.ten2SixteenOfOneByte(g1);
        command +=StringHexUtils.ten2SixteenOfOneByte(b1);
        command +=StringHexUtils.ten2SixteenOfOneByte(r2);
        command +=StringHexUtils.ten2SixteenOfOneByte(g2);
        command +=StringHexUtils.ten2SixteenOfOneByte(b2);
        command +=StringHexUtils.ten2SixteenOfOneByte(r3);
        command +=StringHexUtils.ten2SixteenOfOneByte(g3);
        command +=StringHexUtils.ten2SixteenOfOneByte(b3);
        command +=StringHexUtils.ten2SixteenOfOneByte(light);
        command +="FF";
        sendCommand(command, dataListener, new AnalyticDataInterface<T>()
        {
            @Override
            public String notifiUuId()
            {
                return getNotifyUUID();
            }

            @Override
            public T analyticData(String data)
            {
                return (T) data;
            }

            @Override
            public String getTopString()
            {
                return "";
            }
        });
    }

    /**
     * Cleared when a string color frame goes out and set back by handler message 1, so it gates
     * setCustomColor(String).
     */
    private boolean isSend = true;

    /**
     * 40ms 内只发送一次
     * @param value   十六进制指令内容，前后加 AA 和 FF
     */
    public <T> void setCustomColor(AnalyticDataInterface.ReturnDataInterface<T> dataListener, String value) {
        // Calls that arrive while the 40 ms window is open are dropped, not queued.
        if (!isSend) {
            return;
        }
        handler.sendEmptyMessageDelayed(1, 40);
        isSend = false;
        // The caller supplies everything between AA and FF, including the command byte.
        String command = "AA" ;
        command +=value;
        command +="FF";
        sendCommand(command, dataListener, new AnalyticDataInterface<T>()
        {
            @Override
            public String notifiUuId()
            {
                return getNotifyUUID();
            }

            @Override
            public T analyticData(String data)
            {
                return (T) data;
            }

            @Override
            public String getTopString()
            {
                return "";
            }
        });
    }

    /**
     *
     * @param value   乘以5后发送，最大255
     */
    public <T> void setMusicLevel(AnalyticDataInterface.ReturnDataInterface<T> dataListener, int value) {
        // The level is multiplied by five and capped: 40 sends 200, 51 sends 255, and 60 computes
        // 300, which is cut to 255.
        String command = "AAFD";
        value = value*5;
        if (value > 255) {
            value = 255;
        }
        command +=StringHexUtils.ten2SixteenOfOneByte(value);
        // After the level come 00 and FF, then five zero bytes before the closing FF, giving the
        // same 11-byte length as the brightness and speed frames.
        command +="00FF0000000000FF";
        sendCommand(command, dataListener, new AnalyticDataInterface<T>()
        {
            @Override
            public String notifiUuId()
            {
                return getNotifyUUID();
            }

            @Override
            public T analyticData(String data)
            {
                return (T) data;
            }

            @Override
            public String getTopString()
            {
                return "";
            }
        });
    }


    /**
     *
     * @param dataListener
     */
    public <T> void setDefalutStatus(AnalyticDataInterface.ReturnDataInterface<T> dataListener) {
        // A fixed five-byte frame with no arguments; only the listener varies.
        sendCommand("AAF80501FF", dataListener, new AnalyticDataInterface<T>()
        {
            @Override
            public String notifiUuId()
            {
                return getNotifyUUID();
            }

            @Override
            public T analyticData(String data)
            {
                return (T) data;
            }

            @Override
            public String getTopString()
            {
                return "";
            }
        });
    }

    /**
     *
     * @param dataListener
     * @param value   十六进制配对码
     */
    public <T> void setPairCode(AnalyticDataInterface.ReturnDataInterface<T> dataListener, String value) {
        // The pair code is appended verbatim between the F9 09 header and FF, so it must already
        // be hex text; nothing here checks its length.
        String command = "AAF909";
        command += value;
        command += "FF";
        sendCommand(command, dataListener, new AnalyticDataInterface<T>()
        {
            @Override
            public String notifiUuId()
            {
                return getNotifyUUID();
            }

            @Override
            public T analyticData(String data)
            {
                return (T) data;
            }

            @Override
            public String getTopString()
            {
                return "";
            }
        });
    }


    /**
     * 获取所有状态
     * @param dataListener
     */
    public <T> void getAllStatus(AnalyticDataInterface.ReturnDataInterface<T> dataListener) {
        // The status query is FE followed by eight zero bytes, and the reply reaches the listener
        // as raw notification text.
        sendCommand("AAFE0000000000000000FF", dataListener, new AnalyticDataInterface<T>()
        {
            @Override
            public String notifiUuId()
            {
                return getNotifyUUID();
            }

            @Override
            public T analyticData(String data)
            {
                return (T) data;
            }

            @Override
            public String getTopString()
            {
                return "";
            }
        });
    }

    /**
     * 断开连接
     * @param dataListener
     */
    public <T> void disConnectDevice(AnalyticDataInterface.ReturnDataInterface<T> dataListener) {
        sendCommand("AAFC0501FF", dataListener, new AnalyticDataInterface<T>()
        {
            @Override
            public String notifiUuId()
            {
                return getNotifyUUID();
            }

            @Override
            public T analyticData(String data)
            {
                return (T) data;
            }

            @Override
            public String getTopString()
            {
                return "";
            }
        });
    }

    /**
     * 发送自定义指令（去除空格）
     * @param dataListener
     */
    public <T> void sendCustomCommond(AnalyticDataInterface.ReturnDataInterface<T> dataListener, String value) {
        // Spaces are removed and nothing is added, so the caller gives the whole frame: "AA F1 01
        // FF" is sent as "AAF101FF".
        sendCommand(value.replace(" ", ""), dataListener, new AnalyticDataInterface<T>()
        {
            @Override
            public String notifiUuId()
            {
                return getNotifyUUID();
            }

            @Override
            public T analyticData(String data)
            {
                return (T) data;
            }

            @Override
            public String getTopString()
            {
                return "";
            }
        });
    }

    public <T> void setLvDongMode(AnalyticDataInterface.ReturnDataInterface<T> dataListener, int state) {
        String command = "AAE90";
        // state is appended as decimal text, not hex. A single digit 0–9 keeps whole bytes: 5
        // yields "AAE905" before the padding.
        command +=state;
        command +="00000000000000FF";
        sendCommand(command, dataListener, new AnalyticDataInterface<T>()
        {
            @Override
            public String notifiUuId()
            {
                return getNotifyUUID();
            }

            @Override
            public T analyticData(String data)
            {
                return (T) data;
            }

            @Override
            public String getTopString()
            {
                return "";
            }
        });
    }

    public <T> void setAAA(AnalyticDataInterface.ReturnDataInterface<T> dataListener, int id) {
        // A fixed frame: F7 and 0F, followed by seven zero bytes and FF.
        String command = "AAF70F";
        command +="00000000000000FF";
        sendCommand(command, dataListener, new AnalyticDataInterface<T>()
        {
            @Override
            public String notifiUuId()
            {
                return getNotifyUUID();
            }

            @Override
            public T analyticData(String data)
            {
                return (T) data;
            }

            @Override
            public String getTopString()
            {
                return "";
            }
        });
    }

    private boolean isMusic = true;

    /**
     * A Handler built with no arguments binds to the Looper of the thread that constructs the
     * device, so both timed resets run on that thread.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void dispatchMessage(Message msg)
        {
            // Message 1 ends the 40 ms send limit, and message 2 ends the 100 ms hold on isMusic
            // after setRBG.
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 1 :
                    isSend = true;
                    break;
                case 2 :
                    isMusic = true;
                    break;
            }
        }
    };


    /**
     * The three UUIDs are the 16-bit ids AE00 (service), AE01 (write) and AE02 (notify) on the
     * Bluetooth base UUID; every parser here listens on the notify one.
     */
    @Override
    public String getServiceUUID()
    {
        return "0000ae00-0000-1000-8000-00805f9b34fb";
    }

    @Override
    public String getWriteUUID()
    {
        return "0000ae01-0000-1000-8000-00805f9b34fb";
    }

    @Override
    public String getNotifyUUID()
    {
        return "0000ae02-0000-1000-8000-00805f9b34fb";
    }

}
