/*
 * Shows a non-cancellable alert whose message comes from fragment arguments, offering to open this
 * app's settings page or to quit. Both buttons end by finishing the host activity; the back key
 * and outside taps cannot dismiss the dialog. newInstance builds it, and showDialog displays it
 * even when a normal show is refused, by committing with state loss.
 */
package com.meituan.android.paybase.idcard.widgets;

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

import com.meituan.android.paybase.utils.ErrorLogger;

public class ConfirmationDialog extends DialogFragment {

    /**
     * Storing the message in arguments lets the fragment rebuild the same dialog after recreation.
     */
    public static ConfirmationDialog newInstance(String message) {
        Bundle bundle = new Bundle();
        ConfirmationDialog dialog = new ConfirmationDialog();
        bundle.putString("message", message);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setMessage(getArguments().getString("message"))
                .setCancelable(false)
                .setPositiveButton("去设置", this::onPositiveClick)
                .setNegativeButton(android.R.string.cancel, this::onNegativeClick)
                .create();
        // Cancel is disabled on the dialog too, together with outside touches, so only the buttons
        // close it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(ConfirmationDialog::onKey);
        return dialog;
    }

    /**
     * Returning true for the back key consumes it so it cannot dismiss the dialog; every other key
     * is left to default handling.
     */
    static boolean onKey(DialogInterface d, int keyCode, KeyEvent e) {
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    /**
     * Opens the detail page for this package; if that launch throws, it falls back to the
     * all-applications list, and the activity is finished in both cases.
     */
    final void onPositiveClick(DialogInterface dialogInterface, int i) {
        final Activity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent();
            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
            intent.setData(uri);
            try {
                startActivity(intent);
            } catch (Exception e) {
                ErrorLogger.log(e);
                launchSettingActivity(activity);
            }
            activity.finish();
        }
    }

    final void onNegativeClick(DialogInterface dialogInterface, int i) {
        final Activity activity = getActivity();
        // Skips finish when the activity is already finishing or detached.
        if(activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    public void showDialog(FragmentManager fragmentManager, String tag) {
        if (fragmentManager == null) {
            return;
        }
        // show can throw, for example after the manager has saved its state; the fallback commits
        // the same add allowing state loss.
        try {
            show(fragmentManager, tag);
        } catch (Exception e) {
            ErrorLogger.log(e);
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * NEW_TASK is added because the context may not be an activity; the launch happens only if
     * some activity resolves the intent, otherwise nothing is shown.
     */
    public void launchSettingActivity(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_APPLICATIONS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PackageManager packageManager = context.getPackageManager();
        if (packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            context.startActivity(intent);
        }
    }

}
