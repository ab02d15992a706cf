/*
 * Shows a confirmation dialog at once and returns it already visible, so the caller can dismiss it
 * later. Only a tap on 确定 reaches the caller's callback.
 */
package com.dianping.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Asks the user to confirm: a titled dialog with the content, 取消 and 确定; only 确定 calls the
 * listener.
 */
public class PrettyDialogUtil {

    public interface PrettyDialogOnClickListener {
        void onClick();
    }

    public static AlertDialog twoButtonWithTitleAndContent(Context context, String content,
                                                           final PrettyDialogOnClickListener listener) {
        return new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage(content)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener may be null; then 确定 also only closes the dialog.
                        if (listener != null) {
                            listener.onClick();
                        }
                    }
                })
                .show();
    }
}
