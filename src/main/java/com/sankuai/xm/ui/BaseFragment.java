/*
 * Base fragment that mirrors BaseActivity's helpers: a main-thread Handler for posted tasks and
 * id-keyed timers that call back onTimer, a centred long Toast, and a runtime-permission flow. The
 * permission flow runs through the host activity. When this fragment is nested, its requests are
 * issued from the parent fragment. It has no foreground tracking and no current-activity
 * registration.
 */
package com.sankuai.xm.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.widget.Toast;

import com.sankuai.xm.ui.util.PermissionDeniedTask;
import com.sankuai.xm.ui.util.PermissionUtils;
import com.sankuai.xm.ui.util.PhoneHelper;

import java.util.HashMap;

public class BaseFragment extends Fragment{
	/** 手机屏幕宽度 */
	public static int phoneWidth = 0;
	/**
	 * Maps timer id to its task; the entry stays after a one-shot timer fires, so the id is
	 * blocked until deleteTimer.
	 */
	private HashMap<Integer, TimerTask> mTimers = new HashMap<Integer, BaseFragment.TimerTask>();
	private Handler mHandler = null;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new Handler();
		// A fragment is attached before onCreate, so getActivity() returns the host here.
		phoneWidth = PhoneHelper.getPhoneWidth(getActivity());
	}
	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
        // Drops all pending posts and queued timer tasks when the fragment is destroyed.
        mHandler.removeCallbacksAndMessages(null);
	}
	/**
	 * An id that is already present is ignored. Without a Handler the task is stored but never
	 * scheduled.
	 */
	public void addTimer(int nId, int nMillsecs, boolean bRepeated) {
		if (!mTimers.containsKey(nId)) {
			TimerTask task = new TimerTask(this, nId, nMillsecs, bRepeated);
			if (mHandler != null) {
				mHandler.postDelayed(task, nMillsecs);
			}
			mTimers.put(nId, task);
		}
	}
	/**
	 * The cancel flag makes the still-queued task a no-op when it comes due; removing the entry
	 * frees the id.
	 */
	public void deleteTimer(int nId) {
		TimerTask task = mTimers.get(nId);
		if (task != null) {
			task.cancel();
		}
		mTimers.remove(nId);
	}
	/**
	 * Hook for subclasses; it runs on the main thread with the id passed to addTimer.
	 */
	public void onTimer(int nId) {
		
	}
	
	public void postTask(Runnable run) {
		if (mHandler != null) {
			mHandler.post(run);
		}
	}
	
	/**
	 * Delays are in milliseconds; the call is dropped when the Handler is not yet created.
	 */
	public void postTask(Runnable run, int millsec) {
		if (mHandler != null) {
			mHandler.postDelayed(run, millsec);
		}
	}
	
	public void cancelTask(Runnable run) {
		if (mHandler != null) {
			mHandler.removeCallbacks(run);
		}
	}
	
	/**
	 * Toast提示
	 * @param context
	 * @param msg
	 */
	public void showToast(Context context, String msg) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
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
        final String reason = requestReason + "如果需要请点击确定。";

        // The host activity is passed to PermissionUtils, so the fragment must be attached when
        // this is called.
        PermissionUtils.handlePermission(getActivity(), permissions, runnable, new PermissionDeniedTask() {
            @Override
            public void run() {
                if (needGrantedPermissions == null || needGrantedPermissions.isEmpty()) {
                    // 没有拒绝授权的权限
                    Toast.makeText(getActivity(), "没有权限需要申请。", Toast.LENGTH_SHORT).show();
                    return;
                }

                boolean isNeverRequest = false;
                for (String permission : needGrantedPermissions) {
                    // This test is the reverse of BaseActivity: the dialog is shown when any
                    // permission returns true here. Example: if [CAMERA] has a rationale to show,
                    // OK must be pressed before the request.
                    if (shouldShowRequestPermissionRationale(permission)) {
                        isNeverRequest = true;
                        break;
                    }
                }

                if (isNeverRequest) {
                    showMessageOKCancel(reason, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String[] need = new String[needGrantedPermissions.size()];
                            needGrantedPermissions.toArray(need);

                            // A nested fragment sends the request through its parent, so the
                            // result with requestCode is delivered to the parent fragment's
                            // callback.
                            if (null != BaseFragment.this.getParentFragment()) {
                                BaseFragment.this.getParentFragment().requestPermissions(need, requestCode);
                            } else {
                                BaseFragment.this.requestPermissions(need, requestCode);
                            }
                        }
                    });
                } else {
                    String[] need = new String[needGrantedPermissions.size()];
                    needGrantedPermissions.toArray(need);
                    if (null != BaseFragment.this.getParentFragment()) {
                        BaseFragment.this.getParentFragment().requestPermissions(need, requestCode);
                    } else {
                        BaseFragment.this.requestPermissions(need, requestCode);
                    }
                }
            }
        });
    }

    /**
     * Cancel has no listener, so it only dismisses the dialog. Needs an attached fragment because
     * getActivity() supplies the context.
     */
    public void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton("确定", okListener)
                .setNegativeButton("取消", null)
                .create()
                .show();
    }

    public void showNeverRequestMessage(String message) {
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

                        // getActivity() is read at click time, so a fragment detached while the
                        // dialog is open would have no activity here.
                        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);

                        intent.setData(uri);

                        startActivity(intent);
                    }
                })
                .setNegativeButton("取消", null)
                .create()
                .show();
    }

	/**
	 * 封装定时器的回调
	 */
	private class TimerTask implements Runnable {
		private BaseFragment baseFragment = null;
		private  int mId = 0;
		private int mMillsecs = 0;
		private boolean mRepeated = false;
		private boolean mCancel = false;

		public TimerTask(BaseFragment pFragment, int nId, int nMillsecs, boolean bRepeated) {
			baseFragment = pFragment;
			mId = nId;
			mMillsecs = nMillsecs;
			mRepeated = bRepeated;
		}

		public void run() {
			if (!mCancel) {
				baseFragment.onTimer(mId);
				// Re-posts after onTimer returns, repeating every mMillsecs until cancel sets the
				// flag or onDestroy clears the queue.
				if (mRepeated && baseFragment.mHandler != null) {
					baseFragment.mHandler.postDelayed(this, mMillsecs);
				}
			}
		}

		public void cancel() {
			mCancel = true;
		}

	}

}
