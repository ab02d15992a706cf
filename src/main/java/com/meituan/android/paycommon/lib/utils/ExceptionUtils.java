/*
 * Turns exceptions from payment screens into user feedback, and for level 2 into leaving the flow.
 * handleException chooses a toast, a dialog or alertAndFinish. The OK button in alertAndFinish
 * calls exitSDK. exitSDK either finishes the activity with result EXIT_SDK or returns to a given
 * activity carrying the FINISH_SELF extra, which needFinish reads.
 */
package com.meituan.android.paycommon.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.meituan.android.paycommon.lib.R;
import com.meituan.android.paycommon.lib.assist.PayException;

public class ExceptionUtils {
    /**
     * Extra key set to true by exitSDK; needFinish reads it and gets false when it is absent.
     */
    public static final String FINISH_SELF = "finish";
    public static final int EXIT_SDK = 1111;

    public static void handleException(final Activity activity, Exception exception, final @Nullable Class<?> startActivity) {
        if (activity == null || exception == null) {
            return;
        }
        if (exception instanceof PayException) {
            PayException payException = (PayException) exception;
            // Level 2 leaves the flow, level 3 shows a dialog with no button label or listener,
            // and any other level shows a toast of the message.
            switch (payException.getLevel()) {
                case 2:
                    alertAndFinish(activity, exception.getMessage(), startActivity);
                    break;

                case 3:
                    DialogUtils.showDialogWithButton(activity, "", exception.getMessage(), 0, null);
                    break;

                default:
                    DialogUtils.showToast(activity, payException.getMessage());
                    break;
            }
        } else {
            // An exception that is not a PayException never shows its own message; the user sees a
            // generic try-later string.
            DialogUtils.showToast(activity, activity.getString(R.string.paycommon__error_msg_load_later));
        }

    }

    public static void alertAndFinish(final Activity activity, String message, final @Nullable Class<?> startActivity) {
        if (activity == null) {
            return;
        }
        // With no message there is nothing to confirm, so the flow is left at once.
        if (TextUtils.isEmpty(message)) {
            exitSDK(activity, startActivity);
        } else {
            DialogUtils.showDialogWithButton(activity, "", message, 0, activity.getString(R.string.paycommon__btn_ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            exitSDK(activity, startActivity);
                        }
                    });
        }
    }

    public static void exitSDK(final Activity activity, final @Nullable Class<?> startActivity) {
        if (activity == null) {
            return;
        }
        if (startActivity == null) {
            activity.setResult(EXIT_SDK);
            activity.finish();
        } else {
            Intent intent = new Intent(activity, startActivity);
            // CLEAR_TOP removes the activities above an existing instance of the target, and
            // SINGLE_TOP hands the intent to that instance, so the current activity closes through
            // the back-stack clearing rather than through finish().
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra(FINISH_SELF, true);
            activity.startActivity(intent);
        }
    }

    public static boolean needFinish(Intent intent) {
        return intent.getBooleanExtra(FINISH_SELF, false);
    }

    public static PayException getDataErrorException(Context context) {
        return new PayException(-1,
                context.getString(R.string.paycommon__exception_data_error),
                1, "");
    }


}
