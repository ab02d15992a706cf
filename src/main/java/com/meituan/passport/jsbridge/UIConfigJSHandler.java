package com.meituan.passport.jsbridge;

import android.content.Context;

import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.meituan.passport.utils.PassportThemeUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page method meituan.getUIConfig: tells a web page the colours of passport's screens (its theme colour, the
 * tint of its icons and the colour of its plain text, as #RRGGBB), so that a page in the sign-in flow looks like them.
 */
public class UIConfigJSHandler extends BaseJsHandler {

    @Override
    public void exec() {
        // Without a host there is no context to read the colours from, and no page to answer.
        if (jsHost() == null || jsHost().getContext() == null) {
            return;
        }
        Context context = jsHost().getContext();
        JSONObject result = new JSONObject();
        try {
            result.put("themeColor", toHex(PassportThemeUtils.getThemeColor(context)));
            result.put("iconTintColor", toHex(PassportThemeUtils.getIconTintColor(context)));
            result.put("textColor", toHex(PassportThemeUtils.getNormalTextColor(context)));
        } catch (JSONException ignored) {
        }
        jsCallback(result);
    }

    private static String toHex(int color) {
        return String.format("#%06X", color & 0xFFFFFF);
    }
}
