package com.meituan.android.uitool.biz.uitest.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.meituan.android.uitool.utils.ApplicationSingleton;

/**
 * The UI tool's saved settings: the designer's user name and screen density for uploads, the
 * mock platform's mis id and on/off switch, and the id of the design picture laid over the
 * screen.
 */
public final class UeToolConfig {
    private static final String PREFS = "uetool_config";
    private static final String USER = "user";
    private static final String DENSITY = "density";
    private static final String MOCK_MIS_ID = "mock_mis_id";
    private static final String MOCK_SWITCH = "mock_switch";
    private static final String PIC_ID_ONION = "pic_id_onion";

    private UeToolConfig() {
    }

    private static SharedPreferences prefs() {
        return ApplicationSingleton.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getUser() {
        return prefs().getString(USER, "");
    }

    public static void setUser(String user) {
        prefs().edit().putString(USER, user).apply();
    }

    /** The density the designs are drawn at; 0 until set (or when the text set is no number). */
    public static float getDensity() {
        return prefs().getFloat(DENSITY, 0f);
    }

    public static void setDensity(String density) {
        float value;
        try {
            value = Float.parseFloat(density.trim());
        } catch (NumberFormatException | NullPointerException e) {
            value = 0f;
        }
        prefs().edit().putFloat(DENSITY, value).apply();
    }

    public static String getMockMisId() {
        return prefs().getString(MOCK_MIS_ID, "");
    }

    public static void setMockMisId(String misId) {
        prefs().edit().putString(MOCK_MIS_ID, misId).apply();
    }

    public static boolean isMockSwitchOn() {
        return prefs().getBoolean(MOCK_SWITCH, false);
    }

    public static void setMockSwitchOn(boolean on) {
        prefs().edit().putBoolean(MOCK_SWITCH, on).apply();
    }

    public static String getPicIdOnion() {
        return prefs().getString(PIC_ID_ONION, "");
    }

    public static void setPicIdOnion(String picId) {
        prefs().edit().putString(PIC_ID_ONION, picId).apply();
    }
}
