/*
 * Fragment counterpart of the base screen. In onCreate it finishes the host activity when
 * ChatReadService reports it is not initialized, creates a main-thread Handler and stores the
 * screen width in the static phoneWidth. The Handler drives postTask and cancelTask and the
 * id-keyed timers, whose TimerTask2 calls the overridable onTimer and reposts itself when
 * repeating. onDestroy clears all pending callbacks. handlePermission adds a rationale dialog
 * around PermissionHelper and sends the system request through the parent fragment when nested,
 * while dialogs and runOnUiThread go through the host activity.
 */
package com.sankuai.xm.ui.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.sankuai.xm.base.util.permission.PermissionCallback;
import com.sankuai.xm.base.util.permission.PermissionHelper;
import com.sankuai.xm.chatkit.util.ChatLogger;
import com.sankuai.xm.chatkit.util.DensityUtils;
import com.sankuai.xm.ui.service.ChatReadService;

import java.util.HashMap;

public class BaseFragment extends Fragment {
    /**
     * 定时器
     */
    private class TimerTask2 implements Runnable {
        private BaseFragment fragment = null;
        private int timerId = 0;
        private int interval = 0;
        private boolean repeating = false;
        /**
         * Set by deleteTimer; a runnable already queued then does nothing and does not repost.
         */
        private boolean cancelled = false;
        public TimerTask2(BaseFragment frag, int id, int intv, boolean rep) {
            fragment = frag;
            timerId = id;
            interval = intv;
            repeating = rep;
        }
        public void cancel() {
            cancelled = true;
        }
        public void run() {
            if (!cancelled) {
                fragment.onTimer(timerId);
                // The interval is reused as the repeat period, so the first and later firings are
                // spaced alike.
                if (repeating) {
                    if (fragment.mHandler != null) {
                        fragment.mHandler.postDelayed(this, interval);
                    }
                }
            }
        }
    }

    /**
     * Separate from BaseActivity.phoneWidth and overwritten by each fragment's onCreate.
     */
    static public int phoneWidth = 0;

    /**
     * Entries stay after one-shot timers fire, so their ids stay blocked until deleteTimer.
     */
    private HashMap<Integer, TimerTask2> mTimers = new HashMap<Integer, TimerTask2>();

    /**
     * 显示对话框(可接受自定义点击事件)
      * @param message
     * @param okListener
     */
    public void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener)
    {
        // Built on the host activity, so the fragment must be attached when this is called.
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton("确定", okListener)
                .setNegativeButton("取消", null)
                .create()
                .show();
    }

    /**
     * Null until onCreate, so posts and timers added earlier are never scheduled.
     */
    private Handler mHandler = null;

    /**
     * 定时器
     * @param id
     */
    public void onTimer(int id) {

    }

    /**
     * 添加定时器(定时器id不能相同)
     * @param id
     * @param ms
     * @param repeating
     */
    public void addTimer(int id, int ms, boolean repeating) {
        // A duplicate id is ignored; delete it first to reschedule.
        if(mTimers.containsKey(id)){
            return;
        }

        TimerTask2 task = new TimerTask2(BaseFragment.this, id, ms, repeating);
        if (mHandler != null) {
            mHandler.postDelayed(task, ms);
        }
        mTimers.put(id, task);
    }
    /**
     * 删除定时器
     * @param id
     */
    public void deleteTimer(int id) {
        // Cancels by flag rather than removing from the Handler; the id is free again straight
        // away, and an unknown id does nothing.
        TimerTask2 task = mTimers.get(id);
        if (task != null) {
            task.cancel();
        }
        mTimers.remove(id);
    }

    /**
     * 提交异步任务(到UI线程)
     * @param task
     */
    public void postTask(Runnable task) {
        if (mHandler != null) {
            mHandler.post(task);
        }
    }
    /**
     * 延时提交异步任务(到UI线程)
     * @param task
     * @param delayed 时间
     */
    public void postTask(Runnable task, int delayed) {
        if (mHandler != null) {
            mHandler.postDelayed(task, delayed);
        }
    }
    /**
     * 取消异步任务的提交
     * @param task
     */
    public void cancelTask(Runnable task) {
        // Matches by identity, so use the same Runnable instance that was posted.
        if (mHandler != null) {
            mHandler.removeCallbacks(task);
        }
    }
    /**
     * 6.0以上申请权限
     * @param requestCode
     * @param permissions
     * @param reason
     * @param executable
     */
    @TargetApi(23)
    public void handlePermission(final int requestCode, final String[] permissions, String reason, final Runnable executable) {
        final String reasonPermission =  reason + "如果需要请点击确定。";
        // pendingPermissions, used below, is a field supplied by PermissionCallback and holds the
        // permissions left to request.
        PermissionHelper.checkPermissions(getActivity(), permissions, executable, new PermissionCallback() {
            @Override
            public void run() {
                // Nothing pending means nothing to request; a toast reports it and returns.
                if (pendingPermissions == null || pendingPermissions.isEmpty()) {
                    Toast.makeText(getActivity(), "没有权限需要申请。", Toast.LENGTH_SHORT).show();
                    return;
                }
                boolean shouldShowReason = false;
                // Here the dialog is shown when any pending permission has
                // shouldShowRequestPermissionRationale true; otherwise the request goes straight
                // out.
                for (String val:pendingPermissions) {
                    if (shouldShowRequestPermissionRationale(val)) {
                        shouldShowReason = true;
                        break;
                    }
                }
                if (shouldShowReason) {
                    showMessageOKCancel(reasonPermission, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String val[] = new String[pendingPermissions.size()];
                            pendingPermissions.toArray(val);
                            // A nested fragment asks through its parent, so the result reaches the
                            // parent's onRequestPermissionsResult with this requestCode; a
                            // top-level fragment receives it itself.
                            if (getParentFragment() != null) {
                                getParentFragment().requestPermissions(val, requestCode);
                            } else {
                                requestPermissions(val, requestCode);
                            }
                        }
                    });
                } else {
                    String val[] = new String[pendingPermissions.size()];
                    pendingPermissions.toArray(val);
                    if (getParentFragment() != null) {
                        getParentFragment().requestPermissions(val, requestCode);
                    } else {
                        requestPermissions(val, requestCode);
                    }
                }
            }
        });
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked after super.onCreate; when detached nothing is finished, and the setup below
        // runs in every case.
        if (!ChatReadService.getInstance().isInitialized() && getActivity() != null) {
            getActivity().finish();
        }
        mHandler = new Handler();
        phoneWidth =  DensityUtils.getScreenWidth(getActivity());
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onPause(){
        super.onPause();
    }
    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onStop() {
        super.onStop();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes every queued timer and task so none fires after destroy.
        mHandler.removeCallbacksAndMessages(null);
    }
    /**
     * 提交到UI线程去执行
     * @param action
     */
    protected void runOnUiThread(Runnable action) {
        try {
            // When detached, the action is skipped silently; an exception while posting is logged,
            // not thrown.
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(action);
        } catch (Exception e) {
            ChatLogger.log(e);
        }
    }
    /**
     * 显示对话框
     * @param value
     */
    public void showNeverRequestMessage(String value){
        new AlertDialog.Builder(getActivity()).setMessage(value).setPositiveButton("设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // Opens this app's system details page via a package: URI, using the host activity
                // for the package name.
                Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        }).setNegativeButton("取消", null).create().show();
    }
}
