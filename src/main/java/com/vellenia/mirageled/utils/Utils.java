/*
 * Static helpers for formatting a millisecond timestamp, reading the app's display label and
 * building the fixed list of light modes shown to the user. Timestamp formatting keeps one lazily
 * created SimpleDateFormat in a static field and reapplies the requested pattern on every call, so
 * callers never build their own formatter. The light mode list is rebuilt on each call; each entry
 * pairs a normal and a selected image resource with two command strings. The remaining constants
 * are plain message codes and a key/URL pair that other classes read.
 */
package com.vellenia.mirageled.utils;

import android.content.Context;
import android.text.TextUtils;

import com.vellenia.mirageled.R;
import com.vellenia.mirageled.bean.LightMode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 通用工具类
 */
public class Utils {
    /**
     * Three distinct values, 0 to 2; a new code added here must not reuse any of them.
     */
    public static final int MSG_LOCATION_START = 0;
    public static final int MSG_LOCATION_FINISH = 1;
    public static final int MSG_LOCATION_STOP = 2;

    public static final String KEY_URL = "URL";
    public static final String URL_H5LOCATION = "file:///android_asset/sdkLoc.html";

    /**
     * Created on the first successful formatUTC call and reused after that, so whichever pattern
     * was applied last stays set until the next call.
     */
    private static SimpleDateFormat sdf = null;

    /**
     * A null or empty pattern falls back to the default shown below, which is applied on every
     * call, so an earlier custom pattern never leaks into a later default call.
     */
    public static String formatUTC(long time, String strPattern) {
        if (TextUtils.isEmpty(strPattern)) {
            strPattern = "yyyy-MM-dd HH:mm:ss";
        }
        // If the constructor throws, the error is swallowed and sdf stays null, so the next call
        // tries to build it again.
        if (sdf == null) {
            try {
                sdf = new SimpleDateFormat(strPattern, Locale.CHINA);
            } catch (Throwable e) {
            }
        } else {
            sdf.applyPattern(strPattern);
        }
        // The literal "NULL" is returned only when no formatter could be built.
        return sdf == null ? "NULL" : sdf.format(time);
    }

    /**
     * Looks up this app's own package info, takes the label resource id from it and resolves that
     * id to a string. If any step throws, for example a label id of 0 causing
     * Resources.NotFoundException, the stack trace is printed and the empty string is returned.
     */
    public static String getAppName(Context context) {
        String appName = "";

        try {
            appName = context.getResources().getString(
                    context.getPackageManager()
                            .getPackageInfo(context.getPackageName(), 0).applicationInfo.labelRes);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return appName;
    }

    /**
     * Builds a fresh list of twelve modes in a fixed order on every call, so a caller may change
     * its copy and pick a mode by position. Each mode's two command strings are stored exactly as
     * written, spaces included.
     */
    public static List<LightMode> getLightModeList() {
        List<LightMode> mLightModeList = new ArrayList<>();
        LightMode lightMode = new LightMode ();
        lightMode.setImgId(R.mipmap.ic_mode1_jump);
        lightMode.setSelectedImg1Id(R.mipmap.ic_mode1_jump_selected);
        lightMode.setSendCommond("AAF90007 FF0000 00FF00 0000FF FFFF00 01 00 01 FF");
        lightMode.setSendCommond1("AAF90107 00FFFF FF00FF FFFFFF 000000 01 FF");
        mLightModeList.add(lightMode);

        // A new LightMode is created before each add; reusing the same instance would leave every
        // list slot pointing at one object carrying the last values set.
        lightMode = new LightMode ();
        lightMode.setImgId(R.mipmap.ic_mode2_flicker);
        lightMode.setSelectedImg1Id(R.mipmap.ic_mode2_flicker_selected);
        lightMode.setSendCommond("AAF90007 FF0000 00FF00 0000FF FFFF00 02 00 01 FF");
        lightMode.setSendCommond1("AAF90107 00FFFF FF00FF FFFFFF 000000 02 FF");
        mLightModeList.add(lightMode);

        lightMode = new LightMode ();
        lightMode.setImgId(R.mipmap.ic_mode3_fade);
        lightMode.setSelectedImg1Id(R.mipmap.ic_mode3_fade_selected);
        lightMode.setSendCommond("AAF90007 FF0000 00FF00 0000FF FFFF00 03 00 01 FF");
        lightMode.setSendCommond1("AAF90107 00FFFF FF00FF FFFFFF 000000 03 FF");
        mLightModeList.add(lightMode);

        lightMode = new LightMode ();
        lightMode.setImgId(R.mipmap.ic_mode4_smooth);
        lightMode.setSelectedImg1Id(R.mipmap.ic_mode4_smooth_selected);
        lightMode.setSendCommond("AAF90007 FF0000 00FF00 0000FF FFFF00 04 00 01 FF");
        lightMode.setSendCommond1("AAF90107 00FFFF FF00FF FFFFFF 000000 04 FF");
        mLightModeList.add(lightMode);

        lightMode = new LightMode ();
        lightMode.setImgId(R.mipmap.ic_mode5_flash);
        lightMode.setSelectedImg1Id(R.mipmap.ic_mode5_flash_selected);
        lightMode.setSendCommond("AAF90007 FF0000 00FF00 0000FF FFFF00 05 00 01 FF");
        lightMode.setSendCommond1("AAF90107 00FFFF FF00FF FFFFFF 000000 05 FF");
        mLightModeList.add(lightMode);

        lightMode = new LightMode ();
        lightMode.setImgId(R.mipmap.ic_mode6_flowspur);
        lightMode.setSelectedImg1Id(R.mipmap.ic_mode6_flowspur_selected);
        lightMode.setSendCommond("AAF90007 FF0000 00FF00 0000FF FFFF00 06 03 05 FF");
        lightMode.setSendCommond1("AAF90107 00FFFF FF00FF FFFFFF 000000 06 FF ");
        mLightModeList.add(lightMode);

        lightMode = new LightMode ();
        lightMode.setImgId(R.mipmap.ic_mode7_flowdot);
        lightMode.setSelectedImg1Id(R.mipmap.ic_mode7_flowdot_selected);
        lightMode.setSendCommond("AAF90007 FF0000 00FF00 0000FF FFFF00 07 03 05 FF");
        lightMode.setSendCommond1("AAF90107 00FFFF FF00FF FFFFFF 000000 07 FF ");
        mLightModeList.add(lightMode);

        lightMode = new LightMode ();
        lightMode.setImgId(R.mipmap.ic_mode8_flowgap);
        lightMode.setSelectedImg1Id(R.mipmap.ic_mode8_flowgap_selected);
        lightMode.setSendCommond("AAF90007 FF0000 00FF00 0000FF FFFF00 08 03 05 FF");
        lightMode.setSendCommond1("AAF90107 00FFFF FF00FF FFFFFF 000000 08 FF ");
        mLightModeList.add(lightMode);

        lightMode = new LightMode ();
        lightMode.setImgId(R.mipmap.ic_mode9_flowfade);
        lightMode.setSelectedImg1Id(R.mipmap.ic_mode9_flowfade_selected);
        lightMode.setSendCommond("AAF90007 FF0000 00FF00 0000FF FFFF00 09 03 05 FF");
        lightMode.setSendCommond1("AAF90107 00FFFF FF00FF FFFFFF 000000 09 FF ");
        mLightModeList.add(lightMode);

        lightMode = new LightMode ();
        lightMode.setImgId(R.mipmap.ic_mode10_combet);
        lightMode.setSelectedImg1Id(R.mipmap.ic_mode10_combet_selected);
        // Unlike its neighbours, this entry uses its own hex groups in both strings rather than
        // the shared pattern, so edits to the common groups need to be made here separately.
        lightMode.setSendCommond("AAF90007 FF0000 FF00FF 0000FF 00FFFF 0A 03 05 FF");
        lightMode.setSendCommond1("AAF90107 00FF00 FFFF00 0000FF 000000 0A FF ");
        mLightModeList.add(lightMode);

        lightMode = new LightMode ();
        lightMode.setImgId(R.mipmap.ic_mode11_combetdot);
        lightMode.setSelectedImg1Id(R.mipmap.ic_mode11_combetdot_selected);
        lightMode.setSendCommond("AAF90007 FF0000 00FF00 0000FF FFFF00 0B 03 05 FF");
        lightMode.setSendCommond1("AAF90107 00FFFF FF00FF FFFFFF 000000 0B FF ");
        mLightModeList.add(lightMode);

        lightMode = new LightMode ();
        lightMode.setImgId(R.mipmap.ic_mode12_combetwhite);
        lightMode.setSelectedImg1Id(R.mipmap.ic_mode12_combetwhite_selected);
        lightMode.setSendCommond("AAF90007 FF0000 00FF00 0000FF FFFF00 0C 03 05 FF");
        lightMode.setSendCommond1("AAF90107 00FFFF FF00FF FFFFFF 000000 0C FF ");
        mLightModeList.add(lightMode);

        // The list holds twelve entries, one per mode image pair, in the order added above.
        return mLightModeList;
    }

}
