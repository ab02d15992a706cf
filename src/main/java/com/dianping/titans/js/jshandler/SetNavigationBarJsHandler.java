/*
 * Recolors the title bar from JS arguments. backgroundColor is applied to the bar, animated over
 * 500 ms when requested on Lollipop or later. The color value becomes the title content's color.
 * exec reports no host when there is no activity, and no support when the title bar is not a
 * ColorTitleBarHost. Any parse or apply failure is reported as an error message.
 */
package com.dianping.titans.js.jshandler;

import android.animation.ObjectAnimator;
import android.os.Build;

import com.dianping.titans.ui.ColorTitleBarHost;
import com.dianping.titans.ui.TitleBarHost;
import com.meituan.android.paladin.PaladinResources;
import com.sankuai.meituan.android.knb.util.ModifyContract;

import org.json.JSONObject;

public class SetNavigationBarJsHandler extends BaseJsHandler {
    static {
        PaladinResources.register("");
    }

    @Override
    public void exec() {
        if (jsHost() == null || jsHost().getActivity() == null) {
            jsCallbackErrorMsg("no host");
            return;
        }

        JSONObject jsbParams = jsBean().argsJson;
        boolean hasBackgroundColor = jsbParams.has("backgroundColor");
        boolean hasTitleColor = jsbParams.has("color");
        // Both colors are parsed even when their key is absent, so the result then depends on how
        // parseColor treats this fallback.
        String backgroundColorStr = hasBackgroundColor ? jsbParams.optString("backgroundColor") : "";
        String titleColorStr = hasTitleColor ? jsbParams.optString("color") : "";
        // animated defaults to false, so the background is set directly unless JS asks for
        // animation.
        boolean animated = jsbParams.optBoolean("animated", false);

        TitleBarHost titleBar = jsHost().getTitleBarHost();
        if (titleBar instanceof ColorTitleBarHost) {
            try {
                int backgroundColor = ModifyContract.parseColor(backgroundColorStr);
                int titleColor = ModifyContract.parseColor(titleColorStr);
                if (animated && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // ofArgb interpolates in ARGB space between the bar's current background color
                    // and the target. It drives a property named color on a holder wrapping the
                    // bar. ofArgb needs API 21, hence the version check.
                    ObjectAnimator a = ObjectAnimator.ofArgb(new TitleBarHolder((ColorTitleBarHost) titleBar), "color", ((ColorTitleBarHost) titleBar).getBackgroundColor(), backgroundColor);
                    a.setDuration(500).start();
                } else {
                    titleBar.setBackgroundColor(backgroundColor);
                }
                JSONObject params = new JSONObject();
                // The title color is sent as a parsed int under the key color, independent of the
                // background path.
                params.put("color", titleColor);
                titleBar.getTitleContentV2().setTitleContentParams(params);
                jsCallback();
            } catch (Exception e) {
                jsCallbackErrorMsg(e.getMessage());
            }
        } else {
            jsCallbackErrorMsg("no support");
        }
    }

    /**
     * Wraps the title bar so it can act as the animator's target object.
     */
    class TitleBarHolder {
        ColorTitleBarHost titleBar = null;

        TitleBarHolder(ColorTitleBarHost titleBar) {
            this.titleBar = titleBar;
        }
    }
}
