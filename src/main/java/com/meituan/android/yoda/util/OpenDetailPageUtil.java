package com.meituan.android.yoda.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import java.lang.ref.WeakReference;

/**
 * The dialog a page shows when a permission it needs (camera, microphone) was refused: the
 * positive button opens the app's settings page, where the user can allow it.
 */
public final class OpenDetailPageUtil {

    /** What the page does after the user answers the dialog (the settings page opens on positive either way). */
    public interface DetailDialogCallback {
        void positivecallback();

        void negativecallback();
    }

    private OpenDetailPageUtil() {
    }

    public static void showPermissionDialog(Activity activity, String title, String message, String positive, String negative) {
        showDetailDialog(new WeakReference<>(activity), title, message, positive, negative, null);
    }

    public static void showDetailDialog(WeakReference<Activity> activityRef, String title, String message, String positive,
            String negative, final WeakReference<DetailDialogCallback> callbackRef) {
        final Activity activity = activityRef == null ? null : activityRef.get();
        if (ActivityStateUtil.isFinishedOrDestroyed(activity)) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openDetailPage(activity);
                        DetailDialogCallback callback = callbackRef == null ? null : callbackRef.get();
                        if (callback != null) {
                            callback.positivecallback();
                        }
                    }
                })
                .setNegativeButton(negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DetailDialogCallback callback = callbackRef == null ? null : callbackRef.get();
                        if (callback != null) {
                            callback.negativecallback();
                        }
                    }
                })
                .show();
    }

    /** The app's page in the system settings. */
    public static void openDetailPage(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
