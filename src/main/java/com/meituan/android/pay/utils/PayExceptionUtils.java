/*
 * Turns errors into user feedback and, where needed, ends the pay flow. The level of a
 * PayException chooses between a toast, a dialog, or a dialog followed by an exit, and any other
 * exception shows a generic toast. Exiting always goes through exitSDK, which restarts PayActivity
 * with the result code and message as extras.
 */
package com.meituan.android.pay.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.meituan.android.pay.R;
import com.meituan.android.pay.activity.PayActivity;
import com.meituan.android.paycommon.lib.assist.PayException;
import com.meituan.android.paycommon.lib.utils.DialogUtils;

public class PayExceptionUtils {

    /**
     * 根据 PayException 的等级处理异常；其他异常显示默认的错误提示
     */
    public static void handleException(final Activity activity, final Exception e,
            final int payStatus) {
        // A null activity or exception is ignored without any feedback.
        if (activity == null || e == null) {
            return;
        }

        if (e instanceof PayException) {
            PayException payException = (PayException) e;
            // Level 2 exits with the caller's payStatus after the alert, level 3 only shows a
            // dialog, and level 4 exits with status 4 whatever payStatus was passed. Any other
            // level shows a toast.
            switch (payException.getLevel()) {
                case 2:
                    //弹窗后退出
                    alertAndFinish(activity, e.getMessage(), payStatus);
                    break;
                case 3:
                    //单按钮的弹窗
                    DialogUtils.showDialogWithButton(activity, "", e.getMessage(), 0, null);
                    break;
                case 4:
                    //点击按钮后退出
                    DialogUtils.showDialogWithButton(activity, "", e.getMessage(), 0, new DialogInterface
                            .OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            exitSDK(activity, e.getMessage(), 4);
                        }
                    });
                    break;
                default:
                    //显示Toast
                    DialogUtils.showToast(activity, payException.getMessage());
                    break;
            }
        } else {
            DialogUtils.showToast(activity, activity.getString(R.string.paycommon__error_msg_load_later));
        }

    }


    public static void alertAndFinish(final Activity activity, final String msg, final int payStatus) {
        if (activity != null) {
            // With an empty message there is nothing to show, so the flow exits at once without a
            // dialog.
            if (TextUtils.isEmpty(msg)) {
                exitSDK(activity, msg, payStatus);
            } else {
                DialogUtils.showDialogWithButton(activity, "", msg, 0, activity.getString(R.string
                        .mpay__btn_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (dialogInterface != null) {
                            dialogInterface.dismiss();
                        }
                        exitSDK(activity, msg, payStatus);
                    }
                });
            }
        }
    }

    /**
     * CLEAR_TOP with SINGLE_TOP finishes the activities above an existing PayActivity and delivers
     * this intent to that instance instead of creating a new one. The "pay_result" and "pay_msg"
     * keys must match what PayActivity reads.
     */
    public static void exitSDK(Activity activity, String msg, int payStatus) {
        if (activity != null) {
            Intent intent = new Intent(activity, PayActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("pay_result", payStatus);
            intent.putExtra("pay_msg", msg);
            activity.startActivity(intent);
        }
    }
}
