package com.vellenia.mirageled.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Saved settings: the MAC of the device last connected and the music play mode.
 */
public class SharedPreferencesHelper {
    private static final String FILE_NAME = "sjty";
    private static final String KEY_DEVICE_MAC = "device_mac";
    private static final String KEY_MUSIC_TYPE = "music_type";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void saveDeviceMac(Context context, String mac) {
        prefs(context).edit().putString(KEY_DEVICE_MAC, mac).apply();
    }

    /** The saved MAC, or "" when none is saved. */
    public static String getDeviceMac(Context context) {
        return prefs(context).getString(KEY_DEVICE_MAC, "");
    }

    public static void saveMusicType(Context context, int type) {
        prefs(context).edit().putInt(KEY_MUSIC_TYPE, type).apply();
    }

    /** The saved play mode, or 1 when none is saved. */
    public static int getMusicType(Context context) {
        return prefs(context).getInt(KEY_MUSIC_TYPE, 1);
    }
}
