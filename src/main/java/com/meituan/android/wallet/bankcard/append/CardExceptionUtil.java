/*
 * Turns certain PayException codes from the card-binding flow into dialogs and reports whether it
 * took care of the error, so callers fall back to a general handler when it returns false. Three
 * codes are handled: 120027 shows the message plus a phone number, 500203 leads back to
 * CardVerifyActivity, and 500202 returns to BankCardListActivity. Any other code, a null activity,
 * a null exception or an exception that is not a PayException returns false without showing
 * anything.
 */
package com.meituan.android.wallet.bankcard.append;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.meituan.android.library.R;
import com.meituan.android.paycommon.lib.assist.PayException;
import com.meituan.android.paycommon.lib.utils.DialogUtils;
import com.meituan.android.wallet.bankcard.bankcardlist.BankCardListActivity;

/**
 * 处理绑卡模块遇到的各种异常
 */
public class CardExceptionUtil {

    /**
     * Returns true only after a dialog has been shown for one of the three codes; the fragments in
     * this package then skip ExceptionUtils.handleException.
     */
    public static boolean handleException(final Activity activity, Exception e) {
        boolean isHandled = false;
        if (activity != null && e != null && e instanceof PayException) {
            PayException exception = (PayException) e;
            switch (exception.getCode()) {
                case 120027:
                    final TelephonyManager mTelephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                    final String phoneNum = activity.getString(R.string.wallet__bankcard_append_error_call_phonenumber);
                    // Without a ready SIM the dialog shows only the message and number with no
                    // dial button; with a ready SIM a confirm button offers to open the dialer.
                    if (TelephonyManager.SIM_STATE_READY != mTelephonyManager.getSimState()) {
                        DialogUtils.showDialogWithButton(activity, null,
                                exception.getMessage() + phoneNum, 0, null);
                    } else {
                        DialogUtils.showDialogWithButton(activity, null,
                                e.getMessage() + phoneNum, 0,
                                activity.getString(R.string.wallet__bankcard_append_error_call_submit),
                                activity.getString(R.string.wallet__bankcard_append_error_call_cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (activity != null) {
                                            // The number is set as the authority under the "tel"
                                            // scheme, and ACTION_DIAL only fills in the dialer,
                                            // leaving the call itself to the user.
                                            Intent intent = new Intent(
                                                    Intent.ACTION_DIAL,
                                                    (new Uri.Builder().scheme("tel").authority(phoneNum))
                                                            .build()
                                            );
                                            activity.startActivity(intent);
                                        }
                                    }
                                }, null
                        );
                    }
                    isHandled = true;
                    break;
                case 500203:
                    DialogUtils.showDialogWithButton(activity, "", e.getMessage(), 0,
                            activity.getString(R.string.wallet__btn_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // FLAG_ACTIVITY_CLEAR_TOP reuses a CardVerifyActivity already
                                    // in the task and closes the activities above it, instead of
                                    // stacking a new one.
                                    Intent intent = new Intent(activity, CardVerifyActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    activity.startActivity(intent);
                                    dialogInterface.dismiss();
                                }
                            });
                    isHandled = true;
                    break;
                case 500202:
                    DialogUtils.showDialogWithButton(activity, "", e.getMessage(), 0,
                            activity.getString(R.string.wallet__btn_ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Pressing OK returns to the bank card list through
                                    // BankCardListActivity.clearTopToSelf.
                                    BankCardListActivity.clearTopToSelf(activity);
                                }

                            });
                    isHandled = true;
                    break;
                // Unknown codes leave isHandled false so the caller's general handler runs.
                default:
                    break;

            }
        }

        return isHandled;
    }
}
