/*
 * A non-cancelable dialog that shows a message and sends the user to the system settings for this
 * app. The positive button opens the app-details screen, falling back to the list of all
 * applications, and then finishes the host activity. The negative button only finishes the host.
 * The back key, outside touches and cancel are all blocked, so only the buttons close it.
 * showDialog falls back to a commit that allows state loss when a normal show throws.
 */
package com.meituan.fd.xiaodai.ocr.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;

import com.meituan.android.paladin.b;
import com.meituan.fd.xiaodai.base.utils.ErrorLogger;

public class ConfirmationDialog extends DialogFragment {

    static {
        b.a("bd0552230644ce2d7754373d88e6580a");
    }

    /**
     * The message goes into the arguments bundle so it survives fragment recreation;
     * onCreateDialog reads it back under the same key.
     */
    public static ConfirmationDialog newInstance(String message) {
        Bundle b = new Bundle();
        ConfirmationDialog f = new ConfirmationDialog();
        b.putString("message", message);
        f.setArguments(b);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String message = getArguments().getString("message");
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Activity activity = getActivity();
                        if (activity != null) {
                            Intent intent = new Intent();
                            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                            // If the app-details screen cannot be started, the error is logged and
                            // the all-applications list is tried. The host activity finishes in
                            // both cases.
                            try {
                                startActivity(intent);
                            } catch (Exception e) {
                                ErrorLogger.log(this.getClass(), e);
                                launchSettingActivity(activity);
                            }
                            activity.finish();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Activity activity = getActivity();
                            if (activity != null && !activity.isFinishing()) {
                                activity.finish();
                            }
                        }
                    })
                .create();

        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);

        // Returning true for every back key event consumes it, so the dialog cannot be dismissed
        // with back.
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });

        return alertDialog;
    }

    public void showDialog(FragmentManager manager, String tag) {
        if (manager == null) {
            return;
        }

        // show() can throw, for example after the host has saved its state; the fallback adds the
        // fragment with commitAllowingStateLoss so the dialog still appears. A null manager shows
        // nothing.
        try {
            show(manager, tag);
        } catch (Exception e) {
            ErrorLogger.log(getClass(), e);
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * 去Android的应用程序管理页面
     * @param context 用于启动页面的上下文
     */
    public void launchSettingActivity(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_APPLICATIONS_SETTINGS);
        // NEW_TASK lets the intent start from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Launching only when an activity resolves avoids ActivityNotFoundException; otherwise
        // nothing happens.
        if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            context.startActivity(intent);
        }
    }
}
