/*
 * Turns an exception raised on a password page into one piece of user feedback. A PayException is
 * routed by its level to a dialog or a toast that shows its own message. Any other exception shows
 * a generic load-later string.
 */
package com.meituan.android.paycommon.lib.paypassword;

import android.app.Activity;

import com.meituan.android.paycommon.lib.R;
import com.meituan.android.paycommon.lib.assist.PayException;
import com.meituan.android.paycommon.lib.utils.DialogUtils;

/**
 * 处理密码页面抛出的异常或者错误信息
 */
public class PasswordExceptionUtils {

    /**
     * 处理业务抛出的错误，级别为2或3的弹出Dialog提示，其它错误信息Toast提示
     */
    public static void handleException(Activity context, Exception e) {
        // A missing activity or exception means there is nothing to show, so the call is silently
        // dropped.
        if (context == null || e == null) {
            return;
        }

        if (e instanceof PayException) {
            PayException pe = (PayException) e;
            switch (pe.getLevel()) {
                case 2:
                case 3:
                    DialogUtils.showDialogWithButton(context, "", e.getMessage(), 0, null);
                    break;
                default:
                    DialogUtils.showToast(context, pe.getMessage());
                    break;
            }

        } else {
            DialogUtils.showToast(context, context.getString(R.string.paycommon__error_msg_load_later));
        }
    }
}
