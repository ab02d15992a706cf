/*
 * Sends the current screen brightness to the JS caller as "value". It uses the window's own
 * brightness when one is set, otherwise the system setting scaled to 0–1. If anything throws, an
 * empty object is still sent back.
 */
package com.dianping.titans.js.jshandler;

import android.content.ContentResolver;
import android.provider.Settings;

import com.meituan.android.paladin.PaladinResources;

import org.json.JSONObject;

public class GetBrightnessJsHandler extends BaseJsHandler {
    static {
        PaladinResources.register("da791120242eda38c1e3a9ba429ac9ec");
    }

    @Override
    public void exec() {
        float Brightness;
        JSONObject retData = new JSONObject();
        try {
            Brightness = jsHost().getActivity().getWindow().getAttributes().screenBrightness;
            // A value of -1 means the window sets no brightness of its own.
            if (Brightness == -1.0f) {
                Brightness = getSystemScreenBrightnessValue();//获取系统总的屏幕亮度
            }
            retData.put("value", Brightness);
        } catch (Exception e) {
        }
        jsCallback(retData);
    }

    /**
     * 通过系统获取总的屏幕亮度值 范围在 0~1之间
     */
    public float getSystemScreenBrightnessValue() {
        ContentResolver cr = jsHost().getActivity().getContentResolver();//获取系统ContentResolver
        int ret = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS, 125);//获取系统当前亮度
        // Dividing by 255 maps the setting to 0–1, so the default of 125 gives about 0.49.
        float f = (float) ret / 255.0f;
        return f;
    }
}
