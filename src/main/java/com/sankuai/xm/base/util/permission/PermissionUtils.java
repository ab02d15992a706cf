/*
 * Checks and requests Android runtime permissions and reacts to the outcome. Requests go through a
 * headless, retained PermissionsFragment added to the activity under a fixed tag, so results
 * arrive in that fragment's onRequestPermissionsResult and are passed on to a
 * FragmentResultCallback without activity code. requestPermissionsIfNeeded filters the list down
 * to the missing permissions and then runs either an already-granted runnable or a request
 * runnable. The fragment's request runnable may show a rationale dialog before asking.
 * requestPermissions2 wires this up for the top activity and, unless its handler claims the
 * result, shows a toast or a dialog that leads to app settings for the first denied permission.
 */
package com.sankuai.xm.base.util.permission;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.dianping.dppos.R;
import com.sankuai.xm.base.lifecycle.LifecycleService;
import com.sankuai.xm.base.util.ActivityUtils;
import com.sankuai.xm.base.util.DialogUtils;
import com.sankuai.xm.base.util.ToastUtils;
import com.sankuai.xm.log.Logger;

import java.util.ArrayList;

public class PermissionUtils {
    /**
     * Tag used to find an existing PermissionsFragment, so an activity reuses one fragment instead
     * of gaining another on every request.
     */
    private static final String FRAGMENT_TAG = "PermissionUtils.Fragment.Tag";
    /**
     * Request code that requestPermissions2 passes when requesting and checks again in
     * onFragmentResult, so results from other requests are ignored.
     */
    private static final int REQUEST_CODE = 1109831601;

    static {
        com.meituan.android.paladin.b.a("784b5119de7fe1f8cd126a458dbc97fc");
    }

    public static boolean hasPhoneStatePermission(Context context) {
        return hasPermission(context, android.Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Checks the permission for this process's own pid and uid; a null or empty name throws
     * IllegalArgumentException rather than returning false.
     */
    public static boolean hasPermission(Context context, String permission) {
        if (TextUtils.isEmpty(permission)) {
            throw new IllegalArgumentException("permission is null");
        }
        return context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasRecordAudioPermission(Context context) {
        return hasPermission(context, android.Manifest.permission.RECORD_AUDIO);
    }

    public static boolean hasStoragePermission(Context context) {
        return hasPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Null or empty results count as not granted, as after an interrupted request; otherwise a
     * single non-granted entry fails the whole array, so {GRANTED, DENIED} returns false.
     */
    public static boolean isAllGranted(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs exactly one of the two callbacks: onAlreadyRequested when nothing is missing, else
     * onRequestRunnable after handing it the missing subset. Null or empty permissions or a null
     * callback make it return without running either.
     */
    public static void requestPermissionsIfNeeded(Context context, String[] permissions,
                                                  Runnable onAlreadyRequested,
                                                  PermissionRequestRunnable onRequestRunnable) {
        if (permissions == null || permissions.length == 0 || onAlreadyRequested == null || onRequestRunnable == null) {
            return;
        }
        // Below Android M permissions are granted at install time, so there is nothing to request
        // and the granted path runs directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Keeps only the ungranted permissions in input order, e.g. {CAMERA granted,
            // RECORD_AUDIO not granted} yields [RECORD_AUDIO].
            ArrayList<String> requestPermissions = new ArrayList<>();
            for (String permission : permissions) {
                if (context.checkPermission(permission, Process.myPid(), Process.myUid())
                        != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions.add(permission);
                }
            }
            if (requestPermissions.isEmpty()) {
                onAlreadyRequested.run();
            } else {
                onRequestRunnable.setPermissions(requestPermissions);
                onRequestRunnable.run();
            }
        } else {
            onAlreadyRequested.run();
        }
    }

    public static void requestPermissionsInFragment(Activity activity, int requestCode,
                                                    String[] permissions, String alertMessage,
                                                    FragmentResultCallback callback) {
        // A null activity makes this a no-op, and the callback is never invoked.
        if (activity == null) {
            return;
        }
        FragmentManager fragmentManager = activity.getFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        PermissionsFragment permissionsFragment;
        if (fragment != null) {
            // The cast relies on the rule that only a PermissionsFragment is ever added under
            // FRAGMENT_TAG.
            permissionsFragment = (PermissionsFragment) fragment;
        } else {
            permissionsFragment = new PermissionsFragment();
            fragmentManager.beginTransaction().add(permissionsFragment, FRAGMENT_TAG).commitAllowingStateLoss();
            // 加完Fragment需要执行一下所有事务，fragment会执行onAttach,onCreate等Activity生命周期回调。
            fragmentManager.executePendingTransactions();
        }
        // Replaces any earlier callback, so a result for a request still pending is delivered to
        // the latest caller's callback.
        permissionsFragment.callback = callback;
        permissionsFragment.requestPermissionsWithRationale(activity, requestCode, permissions, alertMessage);
    }

    /**
     * Requests permissions from the topmost activity. If every permission is already granted, it
     * returns without calling the handler, and a null top activity is only logged.
     */
    public static void requestPermissions2(@NonNull final String[] permissions, String rationale, PermissionResultHandler handler) {
        final PermissionResultHandler finalHandler = handler;
        Activity top = LifecycleService.getInstance().getTopActivity();
        if (top == null) {
            Logger.e("PermissionUtils", "requestPermissionsForResult::top activity is null.");
            return;
        }
        // Stops at the first missing permission; needRequest stays false only when all are granted
        // or the array is empty.
        boolean needRequest = false;
        for (String permission : permissions) {
            needRequest = !PermissionUtils.hasPermission(top, permission);
            if (needRequest) {
                break;
            }
        }
        if (!needRequest) {
            Logger.i("PermissionUtils", "requestPermissionsForResult::all permission is granted.");
            return;
        }
        // 通过空的Fragment申请权限以便获取结果, 不用再重写Activity的onRequestPermissionsResult方法
        PermissionUtils.requestPermissionsInFragment(LifecycleService.getInstance().getTopActivity(),
                REQUEST_CODE, permissions, rationale,
                new PermissionUtils.FragmentResultCallback() {
                    // Reached when requestPermissionsIfNeeded finds nothing missing at request
                    // time; the handler gets the full input array paired with an all-granted
                    // results array of the same length.
                    @Override
                    public void onPermissionsGranted() {
                        if (finalHandler != null) {
                            int[] grantResults = new int[permissions.length];
                            for (int i = 0; i < grantResults.length; i++) {
                                grantResults[i] = PackageManager.PERMISSION_GRANTED;
                            }
                            finalHandler.handleResult(permissions, grantResults);
                        }
                    }

                    @Override
                    public void onFragmentResult(Fragment fragment, int requestCode, String[] permissions, int[] grantResults) {
                        // Results with any other request code are ignored entirely, including by
                        // the handler.
                        if (requestCode == REQUEST_CODE) {
                            boolean hasHandled = false;
                            if (finalHandler != null) {
                                hasHandled = finalHandler.handleResult(permissions, grantResults);
                            }
                            // The default handling runs only when there is no handler or the
                            // handler returned false.
                            if (!hasHandled) {
                                Activity activity = fragment.getActivity();
                                // check权限是否通过
                                if (PermissionUtils.isAllGranted(grantResults)
                                        || !ActivityUtils.isActivityAlive(activity)) {
                                    return;
                                }
                                // 请求被中断时结果为空, 无法找到被拒绝的权限
                                if (grantResults == null || grantResults.length == 0) {
                                    return;
                                }
                                // 有权限被拒绝, 提示一下
                                int deniedPermission = 0;
                                // Finds the first denied entry, e.g. {GRANTED, DENIED, DENIED}
                                // stops at index 1. The index stays in bounds because the checks
                                // above guarantee a non-empty array with a non-granted entry.
                                while (grantResults[deniedPermission] == PackageManager.PERMISSION_GRANTED) {
                                    deniedPermission++;
                                }
                                PackageManager pm = activity.getPackageManager();
                                // A custom label exists only for some permissions; otherwise the
                                // system's label and description are joined inside brackets.
                                String permissionLabel = getPermissionLabel(activity, permissions[deniedPermission]);
                                if (TextUtils.isEmpty(permissionLabel)) {
                                    try {
                                        PermissionInfo permissionInfo = pm.getPermissionInfo(permissions[deniedPermission], PackageManager.GET_META_DATA);
                                        permissionLabel = "[" + permissionInfo.loadLabel(pm) + "||" + permissionInfo.loadDescription(pm) + "]";
                                    } catch (PackageManager.NameNotFoundException e) {
                                        Logger.exception("PermissionUtils", e, "requestPermissionsForResult:: get permission info failed");
                                    }
                                }
                                // A failed lookup leaves the label null; the empty string keeps
                                // "null" out of the formatted message.
                                if (permissionLabel == null) {
                                    permissionLabel = "";
                                }
                                // If the system would still show a rationale, the user can be
                                // asked again later, so a toast is enough. Otherwise the
                                // permission was denied with "don't ask again" and can only be
                                // granted from app settings.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                                        || fragment.shouldShowRequestPermissionRationale(permissions[deniedPermission])) {
                                    ToastUtils.showToast(activity, activity.getString(R.string.xm_sdk_permission_request_failed, permissionLabel));
                                } else {
                                    showSettingsRationaleDialog(activity, permissionLabel);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Offers to open this app's details page in system settings, where a permanently denied
     * permission can be granted; cancel only closes the dialog.
     */
    private static void showSettingsRationaleDialog(final Context context, CharSequence permissionLabel) {
        String message = context.getString(R.string.xm_sdk_permission_rationale, permissionLabel);
        AlertDialog dialog = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setMessage(message)
                .setPositiveButton(R.string.xm_sdk_btn_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (context == null) {
                            return;
                        }
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // A package URI naming this app's own package selects its details screen.
                        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                        intent.setData(uri);
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.xm_sdk_btn_cancel, null)
                .create();
        DialogUtils.showIfAlive(dialog);
    }

    /**
     * Returns a localized label only for WRITE_EXTERNAL_STORAGE and null for every other
     * permission, which the caller treats as having no custom label.
     */
    private static String getPermissionLabel(Context context, String permission) {
        switch (permission) {
            case Manifest.permission.WRITE_EXTERNAL_STORAGE: {
                return context.getString(R.string.xm_sdk_permission_label_storage);
            }
        }
        return null;
    }

    /**
     * Headless fragment that issues permission requests and receives their results on behalf of
     * its activity.
     */
    public static class PermissionsFragment extends Fragment {
        /**
         * Rationale dialog currently owned by this fragment; it is dismissed and cleared in
         * onDestroyView.
         */
        AlertDialog dialog;
        /**
         * Set by requestPermissionsInFragment before each request and read when results arrive.
         */
        FragmentResultCallback callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A retained instance keeps the same fragment, and its callback field, across
            // configuration changes, so a result that arrives after a rotation still reaches it.
            this.setRetainInstance(true);
        }

        @Override
        public void onDestroyView() {
            DialogUtils.dismissIfAlive(dialog);
            dialog = null;
            super.onDestroyView();
        }

        @TargetApi(Build.VERSION_CODES.M)
        public void requestPermissionsWithRationale(final Context context, final int requestCode,
                                                    final String[] permissions, String alertMessage) {
            // The confirmation suffix is appended to the caller's message for the rationale
            // dialog.
            final String message = alertMessage + context.getString(R.string.xm_sdk_confirm_ok_if_need);
            PermissionUtils.requestPermissionsIfNeeded(context, permissions, new Runnable() {
                @Override
                public void run() {
                    if (PermissionsFragment.this.callback != null) {
                        PermissionsFragment.this.callback.onPermissionsGranted();
                    }
                }
            }, new PermissionRequestRunnable() {
                @Override
                public void run() {
                    // Inside this runnable, permissions is the inherited list set by
                    // setPermissions, which holds only the missing permissions, not the captured
                    // array.
                    if (permissions == null || permissions.isEmpty()) {
                        ToastUtils.showToast(context, R.string.xm_sdk_no_permissions_request);
                        return;
                    }
                    // One permission needing a rationale is enough to show the dialog before the
                    // whole list is requested.
                    boolean showRequestPermissionRationale = false;
                    for (String permission : permissions) {
                        if (PermissionsFragment.this.shouldShowRequestPermissionRationale(permission)) {
                            showRequestPermissionRationale = true;
                            break;
                        }
                    }
                    if (showRequestPermissionRationale) {
                        PermissionsFragment.this.showRationaleDialog(context, message, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String[] perms = new String[permissions.size()];
                                permissions.toArray(perms);
                                // When a parent fragment exists, the request is issued from it, so
                                // the result goes to that fragment's onRequestPermissionsResult
                                // rather than this one's.
                                if (PermissionsFragment.this.getParentFragment() != null) {
                                    PermissionsFragment.this.getParentFragment().requestPermissions(perms, requestCode);
                                } else {
                                    PermissionsFragment.this.requestPermissions(perms, requestCode);
                                }
                            }
                        });
                    } else {
                        String[] perms = new String[permissions.size()];
                        permissions.toArray(perms);
                        if (PermissionsFragment.this.getParentFragment() != null) {
                            PermissionsFragment.this.getParentFragment().requestPermissions(perms, requestCode);
                        } else {
                            PermissionsFragment.this.requestPermissions(perms, requestCode);
                        }
                    }
                }
            });
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                               int[] grantResults) {
            // Every result is forwarded whatever its request code; the callback does the
            // filtering.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            if (PermissionsFragment.this.callback != null) {
                PermissionsFragment.this.callback.onFragmentResult(this, requestCode, permissions, grantResults);
            }
        }

        private void showRationaleDialog(Context context, String message, DialogInterface.OnClickListener okListener) {
            // An already visible dialog wins and the new okListener is dropped, so at most one
            // rationale dialog shows at a time. Cancel requests nothing, so no result is
            // delivered.
            if (dialog != null && dialog.isShowing()) {
                return;
            }
            dialog = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert)
                    .setMessage(message)
                    .setPositiveButton(R.string.xm_sdk_btn_ok, okListener)
                    .setNegativeButton(R.string.xm_sdk_btn_cancel, null)
                    .create();
            DialogUtils.show(dialog, context);
        }
    }

    /**
     * onPermissionsGranted covers the case where nothing needed requesting; onFragmentResult
     * carries the raw system result.
     */
    public interface FragmentResultCallback {
        void onPermissionsGranted();

        void onFragmentResult(Fragment fragment, int requestCode, String[] permissions, int[] grantResults);
    }

    public interface PermissionResultHandler {
        /**
         * @return true 结果被处理, 不需要再走默认的逻辑
         */
        boolean handleResult(String[] permissions, int[] grantResults);
    }

}
