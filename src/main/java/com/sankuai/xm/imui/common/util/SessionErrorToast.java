/*
 * Shows a toast for a message-send error code. Known codes are mapped to string resources inside a
 * task posted to ThreadPoolScheduler. Code 0 returns before anything is posted, and codes with no
 * mapping show no toast.
 */
package com.sankuai.xm.imui.common.util;

import android.content.Context;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.sankuai.xm.base.util.ToastUtils;
import com.sankuai.xm.threadpool.scheduler.ThreadPoolScheduler;

public class SessionErrorToast {
    static {
        b.a("b3f673e69e6cd1a58e9b2ebd645c6e71");
    }

    public static void showSendError(final Context context, final int errorCode) {
        if (errorCode == 0) {
            return;
        }

        // The lookup and the toast happen in the posted task rather than in this call, which is
        // why context and errorCode are captured as finals.
        ThreadPoolScheduler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Context is checked inside the task, so a null context posts a task that then
                // shows nothing.
                if (context == null) return;

                // res stays -1 when the code has no case, for example 10002, and the check below
                // then skips the toast.
                int res = -1;
                switch (errorCode) {
                    // Error code -1 maps to the generic failure message; this is separate from the
                    // -1 that res starts with.
                    case -1:
                        res = R.string.xm_sdk_session_msg_error_fail;
                        break;
                    case 10001:
                        res = R.string.xm_sdk_session_msg_error_text_empty;
                        break;
                    case 10003:
                        res = R.string.xm_sdk_session_msg_error_local_file_not_exists;
                        break;
                    case 10004:
                        res = R.string.xm_sdk_session_msg_error_send_too_frequently;
                        break;
                    case 10005:
                        res = R.string.xm_sdk_session_msg_error_file_too_large;
                        break;
                    case 10006:
                        res = R.string.xm_sdk_session_msg_error_file_format;
                        break;
                    case 10007:
                        res = R.string.xm_sdk_session_msg_error_not_login;
                        break;
                    case 10009:
                        res = R.string.xm_sdk_session_msg_error_db_not_ready;
                        break;
                    case 10010:
                        res = R.string.xm_sdk_session_msg_error_unsupported_msg_type;
                        break;
                    case 10020:
                        res = R.string.xm_sdk_session_msg_error_time_out;
                        break;
                    // As the last case, 10008 needs no break.
                    case 10008:
                        res = R.string.xm_sdk_session_msg_error_no_local_data;
                }

                if (res != -1) {
                    ToastUtils.showToast(context, res);
                }
            }
        });
    }

}
