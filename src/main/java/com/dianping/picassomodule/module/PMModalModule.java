/*
 * Shows a toast requested by a script. toast posts to the UI thread through the host wrapper and
 * builds the toast on the agent's open dialog when there is one, otherwise on the host activity.
 * Gravity and a 50dp edge margin come from the "position" string, which getToastGravity maps to a
 * gravity.
 */
package com.dianping.picassomodule.module;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;

import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.bridge.PicassoCallback;
import com.dianping.picassocontroller.vc.PicassoHost;
import com.dianping.shield.dynamic.agent.DynamicAgent;
import com.dianping.picassomodule.hostwrapper.PicassoHostWrapper;
import com.dianping.picassomodule.utils.PMHostWrapper;
import com.dianping.shield.dynamic.widget.DMDialog;
import com.meituan.android.paladin.PaladinResources;
import com.sankuai.meituan.android.ui.widget.CustomToast;

import org.json.JSONObject;

/**
 * @Description: Dialog 相关方法
 */
@PCSBModule(name = "moduleModal", isExported = true)
public class PMModalModule {
    static {
        PaladinResources.register("834e29e2c2afbd6c86332c032db8c53e");
    }

    /**
     * Reads "message", "duration" and "position" from args. The callback is never called on any
     * path.
     */
    @PCSBMethod
    public void toast(final PicassoHost host, final JSONObject args, final PicassoCallback callback) {
        // Hosts that are not PicassoHostWrapper are ignored, so no toast appears.
        if (!(host instanceof PicassoHostWrapper)) {
            return;
        }
        ((PicassoHostWrapper) host).postOnUIThread(new Runnable() {
            @Override
            public void run() {
                DMDialog dmDialog = null;
                if(host instanceof PMHostWrapper){
                    // Assumes the chassis of a module's host is its agent.
                    dmDialog = ((DynamicAgent)((PMHostWrapper)host).getChassis()).dmDialog;
                }
                CustomToast toast;
                // With an open dialog, the toast is created on the dialog instead of the activity.
                if (dmDialog != null) {
                    toast = new CustomToast(dmDialog, args.optString("message"), args.optInt("duration"))
                            .setGravity(getToastGravity(args.optString("position")));
                } else {
                    // The cast requires the host's context to be an Activity.
                    toast = new CustomToast((Activity) host.getContext(), args.optString("message"), args.optInt("duration"))
                            .setGravity(getToastGravity(args.optString("position")));
                }
                // Only "top" and "bottom" get the 50dp offset. "center", an empty value or any
                // other value use no margin, even though an empty value also falls to bottom
                // gravity.
                if ("top".equals(args.optString("position"))) {
                    toast.setMargins(0, CustomToast.dpToPx(host.getContext(), 50.0f), 0, 0);
                } else if ("bottom".equals(args.optString("position"))) {
                    toast.setMargins(0, 0, 0, CustomToast.dpToPx(host.getContext(), 50.0f));
                }
                toast.show();
            }
        });
    }

    /**
     * Matching is case-sensitive: "center" gives CENTER and "top" gives TOP centred horizontally.
     * Null, "", "bottom" or "Top" all give BOTTOM centred horizontally.
     */
    private int getToastGravity(String gravity) {
        if (TextUtils.isEmpty(gravity)) {
            return Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        } else if (gravity.equals("center")) {
            return Gravity.CENTER;
        } else if (gravity.equals("top")) {
            return Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        }
        return Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    }
}
