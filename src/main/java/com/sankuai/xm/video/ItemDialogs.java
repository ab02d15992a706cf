/*
 * Builds a dialog listing the items of a string-array resource, hands it to DialogUtils.show with
 * the current top activity, and anchors its window to the bottom of the screen.
 */
package com.sankuai.xm.video;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.annotation.ArrayRes;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.Window;

import com.dianping.dppos.R;
import com.sankuai.xm.base.lifecycle.LifecycleService;
import com.sankuai.xm.base.util.DialogUtils;

/**
 * 带Item的AlertDialog工具类
 */
public class ItemDialogs {
    static {
        com.meituan.android.paladin.b.a("72e13d2a2efe08f9b7e5952ca662b3ef");
    }

    /**
     * 创建一个从下向上滑动出现的对话框
     */
    public static Dialog createItemDialog(@ArrayRes int itemId, DialogInterface.OnClickListener onClickListener) {
        // Both the dialog's context and the activity passed to DialogUtils.show come from
        // LifecycleService's top activity, and the dialog uses a down-to-up slide style.
        Dialog dialog = new AlertDialog.Builder(LifecycleService.getInstance().getTopActivity(), R.style.xm_sdk_dialog_DownToUpSlideDialog)
                .setItems(itemId, onClickListener)
                .create();
        DialogUtils.show(dialog, LifecycleService.getInstance().getTopActivity());
        Window window = dialog.getWindow();
        // Gravity is set only after the dialog has been passed to DialogUtils.show, and is skipped
        // when the window is null.
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
        }
        return dialog;
    }
}
