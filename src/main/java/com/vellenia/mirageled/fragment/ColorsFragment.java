/*
 * Drives the LED color screen: a color wheel, preset color swatches, an RGB editing dialog, a
 * brightness slider and a master on/off toggle, each of which ends in a command to the connected
 * light. Every sending path first looks up the device by the MAC saved in shared preferences on
 * the connected-device bus and shows the host activity's disconnect dialog when none is found.
 * Color and brightness sends also stop when the host activity reports the master switch off. The
 * last accepted color is kept in currRed, currGreen and currBlue and seeds the RGB dialog, while
 * syncInfo and setColorInfo let the host push device state back into the controls. The host
 * activity is cast to MainActivity throughout, so it must be one.
 */
package com.vellenia.mirageled.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import com.vellenia.blelibrary.DeviceConnectedBus;
import com.vellenia.mirageled.R;
import com.vellenia.mirageled.SjtyApplication;
import com.vellenia.mirageled.activity.MainActivity;
import com.vellenia.mirageled.activity.SettingsActivity;
import com.vellenia.mirageled.ble.SjtyDevice;
import com.vellenia.mirageled.utils.SharedPreferencesHelper;
import com.vellenia.mirageled.widget.SuperCircleView;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for the three RGB buttons and all twelve swatches, and as the
 * color-change listener of the wheel, so those events all arrive through onClick and
 * onColorChange.
 */
public class ColorsFragment extends Fragment implements View.OnClickListener, SuperCircleView.OnColorChangedListener {
    private ImageView bleIcon;//蓝牙连接图标

    private SuperCircleView superCircleView;
    private Button redBt, greenBt, blueBt;
    private SeekBar brightnessSeekbar;
    private TextView brightnessText;

    private ImageView commonColor1, commonColor2, commonColor3, commonColor4, commonColor5, commonColor6;
    private ImageView classicColor1, classicColor2, classicColor3, classicColor4, classicColor5, classicColor6;

    /**
     * Check-mark buttons, one per swatch; setColorBtSelectStatus keeps at most one of them
     * visible, marking the swatch picked last.
     */
    private Button commonColor1Gou, commonColor2Gou, commonColor3Gou, commonColor4Gou, commonColor5Gou, commonColor6Gou, classicColor1Gou, classicColor2Gou, classicColor3Gou, classicColor4Gou, classicColor5Gou, classicColor6Gou;
    /**
     * The insertion order fixes the index used by setColorBtSelectStatus: 0 to 5 are the common
     * swatches, 6 to 11 the classic ones. It is cleared before refilling, so recreating the view
     * does not append a second set.
     */
    private List<Button> gouList = new ArrayList<>();

    private ToggleButton allSwitchBt;


    //当前连接的设备
    private SjtyDevice sjtyDevice;


    /**
     * Last brightness sent from the slider, in the slider's 0 to 128 range.
     */
    private int currBrightness = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_colors, container, false);
        //初始化布局元素
        initView(view);
        return view;
    }

    /**
     * Last accepted color; it starts as pure red and is the starting point of the RGB dialog each
     * time it opens.
     */
    private int currRed = 255;
    private int currGreen = 0;
    private int currBlue = 0;

    /*
     * 初始化UI
     */
    private void initView(View v) {
        Button settingBt = v.findViewById(R.id.settingsBt);
        settingBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), SettingsActivity.class);
                startActivity(intent);
            }
        });
        // The anonymous toggle listener below keeps this reference, so master switch state is read
        // from and written to this activity instance.
        MainActivity mainActivity = (MainActivity) getActivity();
        allSwitchBt = v.findViewById(R.id.ledSwitchBt);
        allSwitchBt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // With no connected devices the change is ignored, so the toggle can show a state
                // that was neither sent to a device nor stored in the activity.
                int total = DeviceConnectedBus.getInstance(getActivity()).getSize();
                if (total == 0) {
                    return;
                }
                setAllSwtichStatus(isChecked);
                mainActivity.setAllSwitchStatus(isChecked);
            }
        });
        // The listener is registered before this setChecked, so if the stored state differs from
        // the toggle's current state, the listener fires and, when a device is connected, sends
        // the switch command again.
        boolean allStatus = mainActivity.getAllSwtichStatus();
        allSwitchBt.setChecked(allStatus);
        bleIcon = v.findViewById(R.id.bleIcon);
        superCircleView = v.findViewById(R.id.superCircleView);
        superCircleView.setColorChangedListener(this);
        //RGB按钮，点击打开RGB设置弹窗
        redBt = v.findViewById(R.id.redBt);
        redBt.setOnClickListener(this);
        greenBt = v.findViewById(R.id.greenBt);
        greenBt.setOnClickListener(this);
        blueBt = v.findViewById(R.id.blueBt);
        blueBt.setOnClickListener(this);
        //设置亮度SeekBar
        brightnessSeekbar = v.findViewById(R.id.brightness_seek_bar);
        // Range 0 to 128, so 128 is full brightness and the percent label is progress divided by
        // 128.
        brightnessSeekbar.setMax(128);   //默认显示为100%亮度
        brightnessSeekbar.setProgress(128);
        brightnessText = v.findViewById(R.id.brightnessTextView);
        brightnessText.setText(getText(R.string.brightness) + ":100%");
        brightnessSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only the released position is sent, one command per drag rather than one per
                // progress step. Example: releasing at 100 gives 100 / 128 * 100 = 78.125, shown
                // truncated as 78%. The label updates even when setBrightness returned early.
                currBrightness = seekBar.getProgress();
                setBrightness(currBrightness);
                double result = currBrightness / 128.0 * 100;
                brightnessText.setText(getText(R.string.brightness) + ":" + ((int) result) + "%");
            }
        });

        //常用颜色和经典颜色
        commonColor1 = v.findViewById(R.id.commonColor1);
        commonColor2 = v.findViewById(R.id.commonColor2);
        commonColor3 = v.findViewById(R.id.commonColor3);
        commonColor4 = v.findViewById(R.id.commonColor4);
        commonColor5 = v.findViewById(R.id.commonColor5);
        commonColor6 = v.findViewById(R.id.commonColor6);
        classicColor1 = v.findViewById(R.id.classicColor1);
        classicColor2 = v.findViewById(R.id.classicColor2);
        classicColor3 = v.findViewById(R.id.classicColor3);
        classicColor4 = v.findViewById(R.id.classicColor4);
        classicColor5 = v.findViewById(R.id.classicColor5);
        classicColor6 = v.findViewById(R.id.classicColor6);
        commonColor1.setOnClickListener(this);
        commonColor2.setOnClickListener(this);
        commonColor3.setOnClickListener(this);
        commonColor4.setOnClickListener(this);
        commonColor5.setOnClickListener(this);
        commonColor6.setOnClickListener(this);
        classicColor1.setOnClickListener(this);
        classicColor2.setOnClickListener(this);
        classicColor3.setOnClickListener(this);
        classicColor4.setOnClickListener(this);
        classicColor5.setOnClickListener(this);
        classicColor6.setOnClickListener(this);

        commonColor1Gou = v.findViewById(R.id.commonColor1Gou);
        commonColor2Gou = v.findViewById(R.id.commonColor2Gou);
        commonColor3Gou = v.findViewById(R.id.commonColor3Gou);
        commonColor4Gou = v.findViewById(R.id.commonColor4Gou);
        commonColor5Gou = v.findViewById(R.id.commonColor5Gou);
        commonColor6Gou = v.findViewById(R.id.commonColor6Gou);
        classicColor1Gou = v.findViewById(R.id.classicColor1Gou);
        classicColor2Gou = v.findViewById(R.id.classicColor2Gou);
        classicColor3Gou = v.findViewById(R.id.classicColor3Gou);
        classicColor4Gou = v.findViewById(R.id.classicColor4Gou);
        classicColor5Gou = v.findViewById(R.id.classicColor5Gou);
        classicColor6Gou = v.findViewById(R.id.classicColor6Gou);
        gouList.clear();
        gouList.add(commonColor1Gou);
        gouList.add(commonColor2Gou);
        gouList.add(commonColor3Gou);
        gouList.add(commonColor4Gou);
        gouList.add(commonColor5Gou);
        gouList.add(commonColor6Gou);
        gouList.add(classicColor1Gou);
        gouList.add(classicColor2Gou);
        gouList.add(classicColor3Gou);
        gouList.add(classicColor4Gou);
        gouList.add(classicColor5Gou);
        gouList.add(classicColor6Gou);
    }


    /**
     * Sends a level to the device whose MAC is saved in preferences. A missing device shows the
     * disconnect dialog; with the master switch off nothing is sent and no dialog appears.
     */
    private void setBrightness(int brightness) {
        String deviceMac = SharedPreferencesHelper.getDeviceMac(SjtyApplication.getInstance().getApplicationContext());
        sjtyDevice = (SjtyDevice) DeviceConnectedBus.getInstance(getActivity()).getDevice(deviceMac);
        MainActivity mainActivity = (MainActivity) getActivity();
        if (sjtyDevice == null) {
            mainActivity.deviceDisconnectDialog();
            return;
        }
        if (!mainActivity.getAllSwtichStatus()) {
            return;
        }
        sjtyDevice.setBrightness(null, brightness);
    }

    @Override
    public void onClick(View view) {
        // The three RGB buttons all open the same dialog. Each swatch sends its fixed color, sends
        // it again 50 ms later, and moves the check mark to its own index.
        switch (view.getId()) {
            case R.id.redBt:
                setRGBDialog();
                break;
            case R.id.greenBt:
                setRGBDialog();
                break;
            case R.id.blueBt:
                setRGBDialog();
                break;
            case R.id.commonColor1:
                setRGB(0, 79, 255);
                // The repeat send is queued on the looper of the calling thread, the main thread
                // for click events, and goes through every check in setRGB again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setRGB(0, 79, 255);
                    }
                }, 50);
                // The check mark moves whether or not setRGB actually sent the color.
                setColorBtSelectStatus(0);
                break;
            case R.id.commonColor2:
                setRGB(238, 0, 245);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setRGB(238, 0, 245);
                    }
                }, 50);
                setColorBtSelectStatus(1);
                break;
            case R.id.commonColor3:
                setRGB(84, 168, 241);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setRGB(84, 168, 241);
                    }
                }, 50);
                setColorBtSelectStatus(2);
                break;
            case R.id.commonColor4:
                setRGB(120, 72, 253);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setRGB(120, 72, 253);
                    }
                }, 50);
                setColorBtSelectStatus(3);
                break;
            case R.id.commonColor5:
                setRGB(0, 255, 166);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setRGB(0, 255, 166);
                    }
                }, 50);
                setColorBtSelectStatus(4);
                break;
            case R.id.commonColor6:
                setRGB(255, 92, 177);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setRGB(255, 92, 177);
                    }
                }, 50);
                setColorBtSelectStatus(5);
                break;
            case R.id.classicColor1:
                setRGB(255, 255, 0);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setRGB(255, 255, 0);
                    }
                }, 50);
                setColorBtSelectStatus(6);
                break;
            case R.id.classicColor2:
                setRGB(255, 255, 255);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setRGB(255, 255, 255);
                    }
                }, 50);
                setColorBtSelectStatus(7);
                break;
            case R.id.classicColor3:
                setRGB(0, 255, 255);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setRGB(0, 255, 255);
                    }
                }, 50);
                setColorBtSelectStatus(8);
                break;
            case R.id.classicColor4:
                setRGB(255, 0, 0);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setRGB(255, 0, 0);
                    }
                }, 50);
                setColorBtSelectStatus(9);
                break;
            case R.id.classicColor5:
                setRGB(0, 255, 0);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setRGB(0, 255, 0);
                    }
                }, 50);
                setColorBtSelectStatus(10);
                break;
            case R.id.classicColor6:
                setRGB(0, 0, 255);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setRGB(0, 0, 255);
                    }
                }, 50);
                setColorBtSelectStatus(11);
                break;
        }
    }

    /**
     * 设置RGB
     *
     * @param red：0~255
     * @param green：0~255
     * @param blue：0~255
     */
    private void setRGB(int red, int green, int blue) {
        // The device is looked up anew on every call and cached in sjtyDevice, so a device that
        // disconnected since the last send is caught here.
        String deviceMac = SharedPreferencesHelper.getDeviceMac(SjtyApplication.getInstance().getApplicationContext());
        sjtyDevice = (SjtyDevice) DeviceConnectedBus.getInstance(getActivity()).getDevice(deviceMac);
        MainActivity mainActivity = (MainActivity) getActivity();
        if (sjtyDevice == null) {
            mainActivity.deviceDisconnectDialog();
            return;
        }
        // With the master switch off the color is neither sent nor remembered, so currRed,
        // currGreen and currBlue keep the previous color.
        if (!mainActivity.getAllSwtichStatus()) {
            return;
        }
        currRed = red;
        currGreen = green;
        currBlue = blue;
        // The color is handed to SjtyApplication as well as to the device, and only after both
        // checks above have passed.
        SjtyApplication.setRGB(red, green, blue);
        sjtyDevice.setRBG(null, red, green, blue);
    }

    /**
     * Sends the master on/off state as 1 or 0. Unlike the color and brightness paths, it does not
     * consult the activity's master switch state before sending.
     */
    private void setAllSwtichStatus(boolean isChecked) {
        String deviceMac = SharedPreferencesHelper.getDeviceMac(SjtyApplication.getInstance().getApplicationContext());
        sjtyDevice = (SjtyDevice) DeviceConnectedBus.getInstance(getActivity()).getDevice(deviceMac);
        if (sjtyDevice == null) {
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.deviceDisconnectDialog();
            return;
        }
        int allSwitchStatus = isChecked ? 1 : 0;
        sjtyDevice.setAllSwitch(null, allSwitchStatus);
    }

    /**
     * Shows the check mark at position and hides all others; a position outside 0 to 11, such as
     * -1, hides them all.
     */
    private void setColorBtSelectStatus(int position) {
        for (int i = 0; i < gouList.size(); i++) {
            if (i == position) {
                gouList.get(i).setVisibility(View.VISIBLE);
            } else {
                gouList.get(i).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onColorChange(int color) {
        // The packed color is split into its channels and the alpha is dropped, so 0x80FF8000 is
        // sent as 255, 128, 0.
        setRGB(Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Pushes device state into the controls; the null checks let it run before onCreateView has
     * assigned them. Setting the progress sends no brightness, because the slider's
     * onProgressChanged is empty and only releasing a drag sends.
     */
    public void syncInfo(int brightness, int status) {
        //设置滑动条的位置
        if (brightnessSeekbar != null && brightnessText != null) {
            // brightness is taken in the slider's 0 to 128 range; SeekBar clamps values outside 0
            // to its max.
            brightnessSeekbar.setProgress(brightness);
            // The label follows the slider, as when it is released: progress over 128, so 64
            // shows 50%.
            double result = brightnessSeekbar.getProgress() / 128.0 * 100;
            brightnessText.setText(getText(R.string.brightness) + ":" + ((int) result) + "%");
        }
        if (allSwitchBt != null) {
            // Any nonzero status checks the toggle. If that changes its state, the toggle's
            // listener fires and sends the switch command when a device is connected.
            allSwitchBt.setChecked(status != 0);
        }
    }

    /**
     * Only status is applied: exactly 1 checks the toggle and any other value unchecks it. It must
     * run after onCreateView, which assigns allSwitchBt.
     */
    public void setColorInfo(int red, int green, int blue, int status) {
        allSwitchBt.setChecked(status == 1);
    }


    //RGB设置弹窗
    Dialog rgbDialog;
    /**
     * Working copy edited while the dialog is open; it reaches currRed, currGreen and currBlue
     * only when the confirm button is pressed.
     */
    private int tempRed, tempGreen, tempBlue;

    public void setRGBDialog() {
        // The copy happens before the open-dialog check, so a call while the dialog is showing
        // still resets the working copy to the last accepted color.
        tempRed = currRed;
        tempGreen = currGreen;
        tempBlue = currBlue;
        if (rgbDialog != null && rgbDialog.isShowing()) {
            return;
        }
        // A fresh layout is inflated on every opening, so the listeners and slider positions below
        // are rebuilt each time while the Dialog object itself is reused.
        View view = LayoutInflater.from(SjtyApplication.getInstance()).inflate(
                R.layout.set_rgb_dialog, null);
        //加载布局
        RelativeLayout layout = view.findViewById(R.id.dialog_view);
        // 创建自定义样式dialog
        if (rgbDialog == null) {
            rgbDialog = new Dialog(getActivity(), R.style.loading_dialog);
        }
        // The back key cannot close it; a touch outside or the cancel button dismisses it without
        // applying the working copy.
        rgbDialog.setCancelable(false);// 不可以用“返回键”取消
        rgbDialog.setCanceledOnTouchOutside(true);//触摸外部可以取消
        rgbDialog.setContentView(layout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        rgbDialog.show();

        //按钮色值背景
        rgbBt = view.findViewById(R.id.rgbBt);
        // rgbBt is assigned just above from this dialog's layout, so setRGBBTColor must not run
        // before the dialog has been opened once.
        setRGBBTColor(currRed, currGreen, currBlue);

        //R递减
        TextView RreductBt = view.findViewById(R.id.RreductBt);
        RreductBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The plus and minus steps clamp to 0..255 and change only the working copy and
                // the preview, not the slider. A later drag of the same slider therefore replaces
                // the stepped value with the slider's position.
                if (tempRed > 0)
                    tempRed--;
                setRGBBTColor(tempRed, tempGreen, tempBlue);
            }
        });

        //R增加
        TextView RaddBt = view.findViewById(R.id.RaddBt);
        RaddBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tempRed < 255)
                    tempRed++;
                setRGBBTColor(tempRed, tempGreen, tempBlue);
            }
        });

        //G递减
        TextView GreductBt = view.findViewById(R.id.GreductBt);
        GreductBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tempGreen > 0)
                    tempGreen--;
                setRGBBTColor(tempRed, tempGreen, tempBlue);
            }
        });

        //G递增
        TextView GaddBt = view.findViewById(R.id.GaddBt);
        GaddBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tempGreen < 255)
                    tempGreen++;
                setRGBBTColor(tempRed, tempGreen, tempBlue);
            }
        });

        //B递增
        TextView BaddBt = view.findViewById(R.id.BaddBt);
        BaddBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tempBlue < 255)
                    tempBlue++;
                setRGBBTColor(tempRed, tempGreen, tempBlue);
            }
        });

        //B递减
        TextView BreductBt = view.findViewById(R.id.BreductBt);
        BreductBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tempBlue > 0)
                    tempBlue--;
                setRGBBTColor(tempRed, tempGreen, tempBlue);
            }
        });

        //R
        SeekBar red = view
                .findViewById(R.id.red_seek_bar);
        // Progress is set before the listener is attached, so this initial position does not
        // trigger onProgressChanged.
        red.setProgress(currRed);
        red.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every progress change, whether from a drag or not, updates the working copy and
                // the preview at once; nothing goes to the device until confirm.
                tempRed = seekBar.getProgress();
                setRGBBTColor(tempRed, tempGreen, tempBlue);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        //G
        SeekBar green = view
                .findViewById(R.id.green_seek_bar);
        green.setProgress(currGreen);
        green.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tempGreen = seekBar.getProgress();
                setRGBBTColor(tempRed, tempGreen, tempBlue);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        //B
        SeekBar blue = view
                .findViewById(R.id.blue_seek_bar);
        blue.setProgress(currBlue);
        blue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tempBlue = seekBar.getProgress();
                setRGBBTColor(tempRed, tempGreen, tempBlue);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        //确认
        Button sureBT = view.findViewById(R.id.sureBt);
        sureBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The accepted color is stored before setRGB, so it stays the dialog's starting
                // color even when setRGB returns without sending because no device was found or
                // the master switch is off.
                currRed = tempRed;
                currGreen = tempGreen;
                currBlue = tempBlue;
                setRGB(currRed, currGreen, currBlue);
                rgbDialog.dismiss();
            }
        });
        //取消
        Button cancelBT = view.findViewById(R.id.cancelBt);
        cancelBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing discards the working copy; the next opening restarts from the last
                // accepted color.
                rgbDialog.dismiss();
            }
        });
    }


    /**
     * Paints the preview button with the given channels. Its background must be a
     * GradientDrawable, or the cast throws ClassCastException. Example: 255, 128, 0 paints an
     * orange fill.
     */
    private void setRGBBTColor(int R, int G, int B) {
        GradientDrawable drawable = (GradientDrawable) rgbBt.getBackground();
        drawable.setColor(Color.rgb(R, G, B));
    }

    /**
     * 蓝牙连接成功后设置图标
     */
    public void ConnectSuccess() {
        // bleIcon is null until onCreateView has run; before then the icon change is skipped. The
        // same holds for disConenct below.
        if (bleIcon != null)
            bleIcon.setBackgroundResource(R.mipmap.ble_noconnected_icon);
    }

    /**
     * 蓝牙断开后设置图标
     */
    public void disConenct() {
        if (bleIcon != null)
            bleIcon.setBackgroundResource(R.mipmap.ble_noconnect_icon);
    }


    /**
     * Preview swatch in the RGB dialog, reassigned from the newly inflated layout each time the
     * dialog opens.
     */
    private Button rgbBt;

}
