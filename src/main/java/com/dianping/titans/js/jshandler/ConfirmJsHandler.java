/*
 * Reads the call's arguments into a ConfirmTitans and shows an AlertDialog on the host's activity.
 * Each button's listener calls answer, which fills a TTConfirm and hands its JSON to jsCallback,
 * so the page hears of one tap per dialog. With no usable activity, the page gets an error right
 * away and no dialog is shown.
 */
package com.dianping.titans.js.jshandler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.dianping.titansmodel.TTConfirm;
import com.dianping.titansmodel.apimodel.ConfirmTitans;

/**
 * showAlert: a dialog with the page's title and message and an OK and (when given) a cancel
 * button; the page learns which one was pressed (ret).
 */
public class ConfirmJsHandler extends BaseJsHandler {
    @Override
    public void exec() {
        final ConfirmTitans args = new ConfirmTitans(jsBean().argsJson);
        Activity activity = jsHost().getActivity();
        // A finishing activity cannot show a dialog, but the page is still answered so its
        // callback is not left waiting.
        if (activity == null || activity.isFinishing()) {
            jsCallbackErrorMsg("no window");
            return;
        }
        // setCancelable(false) stops the back key and outside taps from closing the dialog, so it
        // closes only through a button, and each button answers the page.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(args.title)
                .setMessage(args.message)
                .setCancelable(false)
                .setPositiveButton(TextUtils.isEmpty(args.okButton) ? activity.getString(android.R.string.ok)
                        : args.okButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answer(true);
                    }
                });
        // With no cancel text only the OK button is shown, so the page can only get ret true.
        if (!TextUtils.isEmpty(args.cancelButton)) {
            builder.setNegativeButton(args.cancelButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    answer(false);
                }
            });
        }
        builder.show();
    }

    /**
     * The status is set here even though jsCallback would add success when it is missing.
     */
    private void answer(boolean ok) {
        TTConfirm result = new TTConfirm();
        result.ret = ok;
        result.status = STATUS_SUCCESS;
        jsCallback(result.writeToJSON());
    }
}
