/*
 * Base activity that gives its subclasses a main-thread Handler for posted tasks and id-keyed
 * timers, a centred long Toast and a runtime-permission flow. Any subclass that overrides onTimer
 * gets a callback when a timer scheduled with addTimer fires. It also tracks app visibility in a
 * static flag: onStop marks the app as backgrounded when no process of the package is in the
 * foreground, and the next onResume of any subclass calls MessageTransferManager.testLogin and
 * clears the mark. While resumed, the activity is registered with MessageTransferManager as the
 * current activity.
 */
package com.sankuai.xm.ui;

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

import com.sankuai.xm.ui.service.MessageTransferManager;
import com.sankuai.xm.ui.util.PermissionDeniedTask;
import com.sankuai.xm.ui.util.PermissionUtils;
import com.sankuai.xm.ui.util.PhoneHelper;
import com.sankuai.xm.ui.util.ProtoLog;

import java.util.HashMap;
import java.util.List;

public class BaseActivity extends FragmentActivity{
	/**
	 * Static and shared by every instance, so each onCreate overwrites it with the latest measured
	 * width; it stays 0 until the first onCreate runs.
	 */
	public static int phoneWidth = 0;
	/**
	 * Maps timer id to its task; an entry stays until deleteTimer removes it, even after a
	 * one-shot timer has fired.
	 */
	private HashMap<Integer, TimerTask> mTimers = new HashMap<Integer, BaseActivity.TimerTask>();
	/**
	 * Null until onCreate. The posting methods skip work while it is null, so calls made before
	 * onCreate are silently dropped.
	 */
	private Handler mHandler = null;
	/**
	 * Static so that all activities share one view of app visibility: one activity's onStop can
	 * mark the app backgrounded, and whichever activity resumes next does the re-login.
	 */
	private static boolean isAppOnForeground =  true ;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Handler binds to the thread running onCreate, which is the main looper, so timers
		// and posted tasks run on the UI thread.
		mHandler = new Handler();
		phoneWidth = PhoneHelper.getPhoneWidth(this);
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onResume() {
		super.onResume();

		if (!isAppOnForeground) {
			//如果没在前台执行 重新登录逻辑
			MessageTransferManager.getInstance().testLogin();
			// Reset right away so the re-login happens once per return to the foreground, not on
			// every later resume.
			isAppOnForeground = true ;
		}

		// Cleared again in onPause. The outgoing activity pauses before the incoming one resumes,
		// so the new activity ends up registered.
		MessageTransferManager.getInstance().setCurrentActivity(this);
	}
	@Override
	protected void onStop() {
		super.onStop();

		//程序如果在后台运行，则更新当前状态isAppOnForeground
		if (!isAppOnForeground() ) {
			// When stopping only because another activity of this app came forward, the process is
			// still foreground and the flag stays true.
			isAppOnForeground = false ;
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// Unregister while not visible so MessageTransferManager stops treating this activity as
		// current.
		MessageTransferManager.getInstance().setCurrentActivity(null);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops every pending post, including queued timer tasks, so none of them runs against a
		// destroyed activity.
		mHandler.removeCallbacksAndMessages(null);
	}
	
	/**
	 * 
	 * @param nId 定时器Id
	 * @param nMillsecs 时间间隔
	 * @param bRepeated 是否重复运行
	 */
	public void addTimer(int nId, int nMillsecs, boolean bRepeated) {
		// Duplicate ids are ignored: calling addTimer(101, 5000, false) twice schedules one task
		// only. A fired one-shot timer also blocks its id until deleteTimer is called.
		if (!mTimers.containsKey(nId)) {
			TimerTask task = new TimerTask(this, nId, nMillsecs, bRepeated);
			if (mHandler != null) {
				// If the Handler is not created yet, the task is still recorded but never
				// scheduled.
				mHandler.postDelayed(task, nMillsecs);
			}
			mTimers.put(nId, task);
		}
	}

	/**
	 * cancel only sets a flag and leaves the queued Runnable in place; when it comes due it does
	 * nothing. Removing the entry frees the id for a new addTimer.
	 */
	public void deleteTimer(int nId) {
		TimerTask task = mTimers.get(nId);
		if (task != null) {
			task.cancel();
		}
		mTimers.remove(nId);
	}

	/**
	 * 定时器回调，需要覆盖该函数
	 * @param nId
	 */
	public void onTimer(int nId) {
		
	}
	
	/**
	 * 发送任务
	 * @param run 线程
	 */
	public void postTask(Runnable run) {
		// Runs run on the main thread at the next loop turn, even when called from the main thread
		// itself.
		if (mHandler != null) {
			mHandler.post(run);
		}
	}
	
	/**
	 * 发送延时任务
	 * @param run
	 * @param millsec
	 */
	public void postTask(Runnable run, int millsec) {
		if (mHandler != null) {
			mHandler.postDelayed(run, millsec);
		}
	}
	
	/**
	 * 取消任务
	 * @param run
	 */
	public void cancelTask(Runnable run) {
		if (mHandler != null) {
			// Removes only pending posts of this exact Runnable instance; a task that is already
			// running is not interrupted.
			mHandler.removeCallbacks(run);
		}
	}
	
	/**
	 * Toast提示
	 * @param context
	 * @param msg
	 */
	public void showToast(Context context, String msg) {
		// Uses the given context rather than this activity, so callers may pass any context.
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	/**
	 * 检测应用是否在前台运行
	 * @return true：在前台   false:在后台
	 */
	public boolean isAppOnForeground(){
		boolean ret = false ;
		ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		// A null process list is treated as background.
		if (appProcesses == null ){
			return ret ;
		}

		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// The process name must equal the package name exactly, so processes with a suffix in
			// their name never count as foreground here.
			if (appProcess.processName.equals(packageName) &&
					appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ) {
				ProtoLog.v( "app isAppOnForeground 在前台！" );
				ret = true ;
				break;
			}
		}
		return ret ;
	}

	/**
	 * 封装定时器的回调
	 */
	private class TimerTask implements Runnable {
		
		private BaseActivity mActivity = null;
		private  int mId = 0;
		private int mMillsecs = 0;
		private boolean mRepeated = false;
		/**
		 * Checked on every run; once set, the task neither calls onTimer nor re-posts itself,
		 * which ends a repeating chain.
		 */
		private boolean mCancel = false;
		
		public TimerTask(BaseActivity pActivity, int nId, int nMillsecs, boolean bRepeated) {
			mActivity = pActivity;
			mId = nId;
			mMillsecs = nMillsecs;
			mRepeated = bRepeated;
		}
		
		public void run() {
			if (!mCancel) {
				mActivity.onTimer(mId);
				// Re-posts only after onTimer returns, so a 1000 ms repeating timer fires about
				// every 1000 ms plus the time onTimer takes.
				if (mRepeated && mActivity.mHandler != null) {
					mActivity.mHandler.postDelayed(this, mMillsecs);
				}
			}
		}
		
		public void cancel() {
			mCancel= true;
		}
		
	}

    // 运行时权限申请

    /**
     * 权限申请流程
     *
     * @param requestCode   请求码
     * @param permissions   待申请的权限组
     * @param requestReason 申请原因
     * @param runnable      当权限都成功申请到权限时执行
     */
    @TargetApi(23)
    public void handlePermission(final int requestCode, final String[] permissions, final String requestReason, final Runnable runnable) {
        // A fixed confirmation prompt is appended to the caller's reason, and the result is the
        // dialog message.
        final String reason = requestReason + "如果需要请点击确定。";

        // runnable is handed to PermissionUtils for the all-granted case. The denied task reads
        // needGrantedPermissions, inherited from PermissionDeniedTask.
        PermissionUtils.handlePermission(this, permissions, runnable, new PermissionDeniedTask() {
            @Override
            public void run() {
                if (needGrantedPermissions == null || needGrantedPermissions.isEmpty()) {
                    // 没有拒绝授权的权限
                    Toast.makeText(BaseActivity.this, "没有权限需要申请。", Toast.LENGTH_SHORT).show();
                    return;
                }

                // 只要有一个权限不需要显示申请原因，就先弹框说明
                boolean showRequest = false;
                for (String permission : needGrantedPermissions) {
                    // Example: with [CAMERA, RECORD_AUDIO], if CAMERA returns false here, the
                    // explanation dialog comes first and nothing is requested until OK is pressed.
                    if (!shouldShowRequestPermissionRationale(permission)) {
                        showRequest = true;
                        break;
                    }
                }

                if (showRequest) {
                    showMessageOKCancel(reason, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The list is copied into an array because requestPermissions takes
                            // one. Results come back to onRequestPermissionsResult with the same
                            // requestCode.
                            String[] need = new String[needGrantedPermissions.size()];
                            needGrantedPermissions.toArray(need);
                            requestPermissions(need, requestCode);
                        }
                    });
                } else {
                    String[] need = new String[needGrantedPermissions.size()];
                    needGrantedPermissions.toArray(need);
                    requestPermissions(need, requestCode);
                }
            }
        });
    }

    /**
     * The cancel button has no listener, so it only dismisses the dialog and no permission is
     * requested.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("确定", okListener)
                .setNegativeButton("取消", null)
                .create()
                .show();
    }

    /**
     * The 设置 button opens the system app-details screen for this package, built from a "package"
     * scheme Uri, where the user can change permissions by hand.
     */
    public void showNeverRequestMessage(String message) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

                        Uri uri = Uri.fromParts("package", getPackageName(), null);

                        intent.setData(uri);

                        startActivity(intent);
                    }
                })
                .setNegativeButton("取消", null)
                .create()
                .show();
    }
}
