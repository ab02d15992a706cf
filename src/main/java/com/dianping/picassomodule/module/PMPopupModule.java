/*
 * Bridge module "modulePopup" that opens a URL as a popup page and later closes it. popup reads
 * layout options from the JSON argument, converts dp sizes to pixels and stores them as Intent
 * extras. It then starts the activity, overrides the enter transition when the context is an
 * Activity and type is positive, and completes the callback with null. The three dismiss methods
 * run on the main thread, finish the host Activity when the context is one, and then either do
 * nothing more, open another URL, or start login.
 */
package com.dianping.picassomodule.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.bridge.PicassoCallback;
import com.dianping.picassocontroller.vc.PicassoHost;
import com.dianping.picassocontroller.vc.PicassoVCHost;
import com.dianping.picassomodule.fragments.dialog.DialogAnimations;
import com.dianping.picassomodule.protocols.IndexedProtocol;
import com.dianping.util.CameraLogTag;
import com.meituan.android.paladin.Paladin;

import java.util.List;

import org.json.JSONObject;

@PCSBModule(name = "modulePopup", isExported = true)
@Keep
public class PMPopupModule {
    // Paladin class registration
    static {
        Paladin.record("3284b7baaebc1f008b3bffd22edc1dde");
    }

    @PCSBMethod(name = "popup")
    @Keep
    public void popup(final PicassoHost host, final JSONObject argument, final PicassoCallback callback) {
        String url = argument.optString("url");
        // A missing or empty url returns at once, without starting anything and without calling
        // the callback.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Context context = host.getContext();
        if (url.contains("picassomodules?")) {
            String popupUrl = url.replace("picassomodules?", "picassomodulespop?");
            if (isValidSchema(context, popupUrl)) {
                url = popupUrl;
            }
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // type defaults to -1, and the same read decides below whether the enter animation is
        // overridden.
        intent.putExtra("type", argument.optInt("type", -1));
        intent.putExtra("finish_on_touch_outside", argument.optBoolean("clickMaskToDismiss", false));

        // An absent direction reads as 0; the same value is stored as an extra and passed to
        // DialogAnimations.getEnterAnim, so the two always agree.
        int animDiredtion = argument.optInt("direction");
        intent.putExtra("anim_direction", animDiredtion);
        int maxHeight = argument.optInt("maxHeight", -1);
        // Only a strictly positive height is stored, converted from dp to px; a zero, negative or
        // absent value leaves the extra unset.
        if (maxHeight > 0) {
            intent.putExtra("max_height", CameraLogTag.dpToPx(context,maxHeight));
        }
        int minHeight = argument.optInt("minHeight", -1);
        if (minHeight > 0) {
            intent.putExtra("min_height", CameraLogTag.dpToPx(context,minHeight));
        }

        setRadius(context, intent, argument);

        // Margins accept zero (space >= 0), unlike the heights, and each side is set
        // independently, so giving only "topMargin": 8 stores just space_top as dpToPx(8).
        JSONObject margins = argument.optJSONObject("margin");
        if (margins != null) {
            int space = margins.optInt("leftMargin", -1);
            if (space >= 0) {
                intent.putExtra("space_left", CameraLogTag.dpToPx(context.getApplicationContext(), space));
            }
            space = margins.optInt("topMargin", -1);
            if (space >= 0) {
                intent.putExtra("space_top", CameraLogTag.dpToPx(context.getApplicationContext(), space));
            }
            space = margins.optInt("rightMargin", -1);
            if (space >= 0) {
                intent.putExtra("space_right", CameraLogTag.dpToPx(context.getApplicationContext(), space));
            }
            space = margins.optInt("bottomMargin", -1);
            if (space >= 0) {
                intent.putExtra("space_bottom", CameraLogTag.dpToPx(context.getApplicationContext(), space));
            }
        }

        context.startActivity(intent);
        if (context instanceof Activity) {
            // The transition is overridden only for an Activity context with type > 0, and the
            // exit animation 0 leaves the current page without its own exit animation.
            if (argument.optInt("type", -1) > 0) {
                ((Activity) context).overridePendingTransition(DialogAnimations.getEnterAnim(animDiredtion), 0);
            }
        }
        // The callback fires right after the activity is started, not when the popup is closed,
        // and always with a null result.
        callback.onComplete(null);
    }

    /**
     * Returns true when at least one activity answers an ACTION_VIEW intent for the URL; flags 0
     * apply no extra filtering to the query.
     */
    private static boolean isValidSchema(Context context, final String schemaUrl) {
        PackageManager manager = context.getPackageManager();
        List<ResolveInfo> resolveInfos = manager.queryIntentActivities(new Intent(Intent.ACTION_VIEW, Uri.parse(schemaUrl)), 0);
        return !resolveInfos.isEmpty();
    }

    private static void setRadius(Context context, Intent intent, JSONObject argument) {
        // cornerRadius is read in one of two shapes: an Integer sets one radius for every corner,
        // for example 8 becomes corner_radius dpToPx(8). A JSON object sets custom_corner_radius
        // plus per-corner flags that default to false, and a value of any other type sets nothing.
        if (argument.opt("cornerRadius") instanceof Integer) {
            intent.putExtra("corner_radius", CameraLogTag.dpToPx(context, argument.optInt("cornerRadius")));
        } else {
            JSONObject obj = argument.optJSONObject("cornerRadius");
            if (obj != null) {
                // An object without "radius" gives a radius of dpToPx(0).
                intent.putExtra("custom_corner_radius", CameraLogTag.dpToPx(context, obj.optInt("radius")));
                intent.putExtra("top_left_corners", obj.optBoolean("leftTop", false));
                intent.putExtra("top_right_corners", obj.optBoolean("rightTop", false));
                intent.putExtra("bottom_right_corners", obj.optBoolean("rightBottom", false));
                intent.putExtra("bottom_left_corners", obj.optBoolean("leftBottom", false));
            }
        }
    }

    /**
     * Takes only the host, so no argument or callback is read and the caller gets no completion
     * signal.
     */
    @PCSBMethod(name = "dismiss")
    @Keep
    public void dismiss(final PicassoHost host) {
        ((PicassoVCHost) host).runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Context context = host.getContext();
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
    }

    @PCSBMethod(name = "dismissAndNavigateTo")
    @Keep
    public void dismissAndNavigateTo(final PicassoHost host, final JSONObject argument) {
        ((PicassoVCHost) host).runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The host Activity is finished first; the new page is then started through the
                // same context.
                Context context = host.getContext();
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
                String url = argument.optString("url");
                if (!TextUtils.isEmpty(url)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // NEW_TASK lets startActivity work when the context is not an Activity, and
                    // setPackage keeps the URL inside this app's own package. An empty url just
                    // dismisses.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setPackage(host.getContext().getPackageName());
                    host.getContext().startActivity(intent);
                }
            }
        });
    }

    @Keep
    @PCSBMethod(name = "dismissAndLogin")
    public void dismissAndLogin(final PicassoHost host, final JSONObject argument) {
        ((PicassoVCHost) host).runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Context context = host.getContext();
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }

                // Login is requested only when the host provides a HoloAgent that reports it is
                // not logged in; a null agent skips login. The host must implement IndexedProtocol
                // for both casts.
                HoloAgent agent = ((IndexedProtocol)host).getHoloAgent();
                if (agent != null) {
                    if (!agent.isLogined()) {
                        ((IndexedProtocol)host).getBridge().gotoLogin();
                    }
                }
            }
        });
    }
}
