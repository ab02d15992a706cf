/*
 * Base screen for the chat UI. In onCreate it closes itself if ChatReadService reports it is not
 * initialized, creates a main-thread Handler and stores the screen width in the shared static
 * phoneWidth. That Handler backs the postTask and cancelTask helpers and the id-keyed timers. For
 * each timer, addTimer posts a TimerTask2 that calls the overridable onTimer and reposts itself
 * when repeating, and onDestroy clears every pending callback. handlePermission wraps
 * PermissionHelper with a confirm dialog before the system request, and showNeverRequestMessage
 * opens the app's settings page.
 */
package com.sankuai.xm.ui.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.widget.Toast;

import com.sankuai.xm.base.util.permission.PermissionCallback;
import com.sankuai.xm.base.util.permission.PermissionHelper;
import com.sankuai.xm.chatkit.util.ChatLogger;
import com.sankuai.xm.chatkit.util.DensityUtils;
import com.sankuai.xm.ui.service.ChatReadService;

import java.util.HashMap;
import java.util.List;

public class BaseActivity extends FragmentActivity {
    /**
     * 定时器任务
     */
    private class TimerTask2 implements Runnable {
        /**
         * Runnable queued on the owner's Handler for one timer id; it keeps its own interval so a
         * repeating timer can repost itself after each firing.
         */
        private BaseActivity activity = null;
        private int timerId = 0;
        private int interval = 0;
        private boolean repeating = false;
        /**
         * Set by deleteTimer; a copy already queued still runs, but then skips onTimer and does
         * not repost, which ends the chain.
         */
        private boolean cancelled = false;
        public TimerTask2(BaseActivity activty, int id, int intv, boolean rep) {
            activity = activty;
            timerId = id;
            interval = intv;
            repeating = rep;
        }
        public void cancel() {
            cancelled = true;
        }
        public void run() {
            if (!cancelled) {
                activity.onTimer(timerId);
                // The repeat period equals the first delay: addTimer(7, 500, true) fires
                // onTimer(7) at about 500, 1000 and 1500 ms, and so on until deleteTimer(7) or
                // onDestroy.
                if (repeating) {
                    if (activity.mHandler != null) {
                        activity.mHandler.postDelayed(this, interval);
                    }
                }
            }
        }
    }

    /**
     * Screen width shared by every BaseActivity and overwritten in each onCreate; it stays 0 until
     * the first one is created.
     */
    static public int phoneWidth = 0;

    /**
     * Timers by id. An entry stays after a one-shot timer fires, so that id blocks addTimer until
     * deleteTimer removes it.
     */
    private HashMap<Integer, TimerTask2> mTimers = new HashMap<Integer, TimerTask2>();
    private static boolean isAppOnForeground = true;
    /**
     * Returns true only when a running process named like the package has foreground importance; a
     * null process list or no match gives false.
     */
    public boolean isAppOnForeground() {
        //判断是否在前台
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (null == appProcesses) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                ChatLogger.e("app isAppOnForeground 在前台！");
                return true;
            }
        }
        return false;
    }

    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener)
    {
        new AlertDialog.Builder(BaseActivity.this)
                .setMessage(message)
                .setPositiveButton("确定", okListener)
                .setNegativeButton("取消", null)
                .create()
                .show();
    }

    /**
     * Created in onCreate and null before it, so the posting methods do nothing until then.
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
        // A duplicate id is ignored, not rescheduled; call deleteTimer first to change its delay
        // or repeat mode.
        if(mTimers.containsKey(id)){
            return;
        }

        TimerTask2 task = new TimerTask2(BaseActivity.this, id, ms, repeating);
        // Before onCreate there is no Handler, so the task is recorded but never posted, and its
        // id stays taken until deleted.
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
        // Flags the queued runnable instead of removing it from the Handler; dropping the map
        // entry frees the id at once, and an unknown id does nothing.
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
     * @param delayed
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
        if (mHandler != null) {
            // removeCallbacks matches by identity, so pass the same Runnable instance that was
            // given to postTask.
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
        final String reasonPermission =  reason+ "如果需要请点击确定。";
        // The callback works on pendingPermissions, a field supplied by PermissionCallback,
        // holding the permissions PermissionHelper leaves to request.
        PermissionHelper.checkPermissions(BaseActivity.this, permissions, executable, new PermissionCallback() {
            @Override
            public void run() {
                if (pendingPermissions == null || pendingPermissions.isEmpty()) {
                    Toast.makeText(BaseActivity.this, "没有权限需要申请。", Toast.LENGTH_SHORT).show();
                    return;
                }
                boolean shouldShowReason = false;
                // The confirm dialog is shown if any pending permission gets false from
                // shouldShowRequestPermissionRationale; only when all return true is the request
                // made directly.
                for (String val:pendingPermissions) {
                    if (!shouldShowRequestPermissionRationale(val)) {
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
                            // The result arrives in onRequestPermissionsResult with this
                            // requestCode; pressing cancel requests nothing.
                            requestPermissions(val, requestCode);
                        }
                    });
                } else {
                    String val[] = new String[pendingPermissions.size()];
                    pendingPermissions.toArray(val);
                    requestPermissions(val, requestCode);
                }
            }
        });
    }

    public void showToast(Context context, String text){
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
    /**
     * 显示对话框
     * @param value
     */
    public void showNeverRequestMessage(String value){
        // The positive button opens this app's system details page through a package: URI built
        // from the package name.
        new AlertDialog.Builder(this).setMessage(value).setPositiveButton("设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        }).setNegativeButton("取消", null).create().show();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle bundle) {
        // finish() only marks the activity to close; the rest of onCreate still runs, so the
        // Handler and phoneWidth are set either way.
        if (!ChatReadService.getInstance().isInitialized()) {
            ChatLogger.log("IM is not init yet");
            finish();
        }
        super.onCreate(bundle);

        // The Handler binds to the calling thread's Looper, which is the main thread here, so
        // timers and posted tasks run on the UI thread.
        mHandler = new Handler();
        phoneWidth = DensityUtils.getScreenWidth(this);
    }
    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    protected void onStop() {
        super.onStop();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every queued timer and task so none runs after destroy; mTimers keeps its entries.
        mHandler.removeCallbacksAndMessages(null);
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    public void onPause(){
        super.onPause();
    }
}
