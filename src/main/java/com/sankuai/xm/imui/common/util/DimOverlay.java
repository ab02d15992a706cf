/*
 * Shows a full-screen popup with a dark or custom background over a given view while holding a
 * screen-dim wake lock, and takes both away on hide. The constructor creates the popup and the
 * lock together. showDimAt acquires the lock before showing, hide dismisses before releasing, and
 * destroy releases, dismisses and nulls both fields, after which show or hide throws
 * NullPointerException on popupWindow.
 */
package com.sankuai.xm.imui.common.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class DimOverlay {
    private PopupWindow popupWindow;
    private WakeLock wakeLock;

    static {
        com.meituan.android.paladin.b.a("a91836ae82d47ced7964db35522efe8e");
    }

    public DimOverlay(Context context) {
        View view = new View(context);
        // The content is an empty View, so only the background drawable set in showDimAt is
        // visible, stretched to the parent's full size.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "dim_wake_loc");
        // Not reference-counted, so one release undoes any number of acquires; together with the
        // isHeld checks, repeated show or hide calls stay balanced.
        wakeLock.setReferenceCounted(false);
    }

    private static void releaseLock(WakeLock wakeLock) {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    private static void acquireLock(WakeLock wakeLock) {
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    public final void showDim(View parent) {
        // Alpha 224 of 255 gives black about 88% opaque.
        showDimAt(new ColorDrawable(Color.argb(224, 0, 0, 0)), parent);
    }

    public final void showDimAt(Drawable bg, View parent) {
        acquireLock(wakeLock);
        popupWindow.setBackgroundDrawable(bg);
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    public final void hide() {
        popupWindow.dismiss();
        releaseLock(wakeLock);
    }

    public final void destroy() {
        releaseLock(wakeLock);
        wakeLock = null;
        popupWindow.dismiss();

        popupWindow = null;
    }
}
