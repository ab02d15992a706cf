/*
 * Coordinates free-usage checks for the default data SIM through the shared instance. init builds
 * the ICellularFreeStore, loads or clears its cache, creates the broadcast receiver over that same
 * store and subscribes to network changes. check queues callers and runs one lookup at a time;
 * InternalCallback fans the single result out to every queued caller. A switch to mobile data or a
 * newly granted phone-state permission starts the same lookup unprompted. It also gates a
 * permission dialog behind a persisted opt-out flag and limits how often the free-usage toast
 * appears.
 */
package com.dianping.videoview.utils.cellularfree;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.support.v7.app.AlertDialog;

import com.dianping.dppos.R;
import com.dianping.util.PermissionCallbacks;
import com.dianping.videoview.base.IMVideoEnvironment;
import com.dianping.videoview.utils.Log;
import com.dianping.videoview.utils.SpHelper;
import com.dianping.imagemanager.video.WifiStatusMonitor;
import com.meituan.android.paladin.PaladinResources;
import com.sankuai.meituan.android.ui.widget.ToastBar;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class CellularFreeHelper implements WifiStatusMonitor.WifiStatusChangedListener {

    static {
        PaladinResources.register("7366af0fe6cfefee74cb024710005378");
    }

    private static final String TAG = CellularFreeHelper.class.getSimpleName();

    private CellularFreeQuery mQuery;

    /**
     * True while a lookup has not yet reported; it stops check from starting a second lookup, so
     * later callers just join mPendingCallbacks.
     */
    private boolean mIsCheckPending;

    /**
     * A HashSet, so registering the same callback object twice gets it called only once per
     * result; emptied after each result.
     */
    private Set<CheckFreeCallBack> mPendingCallbacks;

    private InternalCallback internalCallback;

    /**
     * Mirrors the persisted SP_KEY flag; while it is set, requestPermission returns before
     * building the dialog.
     */
    private boolean mNotDisturbPermission;

    private ICellularFreeStore mFreeStore;

    private static final String SP_KEY = "permission";

    /**
     * Prevents stacking a second dialog; set only after show() succeeds and cleared when the user
     * declines.
     */
    private boolean mDialogShowing;

    private CellularFreeBroadcastReceiver cellularFreeBroadcastReceiver;

    private static final String RECEIVER_FILTER = "com.dianping.chinaunicom.freeusage";

    private static final String[] MESSG = new String[]{
            "获取手机IMSI信息",
    };
    private static final String[] PERMISSION = new String[]{
            Manifest.permission.READ_PHONE_STATE,
    };

    /**
     * 单次展示toast
     */
    public static final int TOAST_TYPE_ONCE = 2;
    /**
     * 多次展示toast
     */
    public static final int TOAST_TYPE_MULTI = 1;

    /**
     * toast类型
     */
    private int currentToastType = TOAST_TYPE_MULTI;
    private int toastShowCount = 0;

    /**
     * Makes repeated init calls no-ops; requestPermission also returns early until it is set.
     */
    private AtomicBoolean isInit = new AtomicBoolean(false);

    public static CellularFreeHelper getInstance() {
        return instance;
    }

    /**
     * CellularFreeStore reads the query through this instance, so init must be called on it rather
     * than on a separately constructed helper.
     */
    private static CellularFreeHelper instance = new CellularFreeHelper();

    public CellularFreeHelper() {

    }

    /**
     * 使用IMVideoEnvironment中的applicationContext初始化
     */
    public void init(@NonNull CellularFreeQuery query) {
        if (IMVideoEnvironment.getInstance().applicationContext == null) {
            throw new IllegalStateException("Context null, please use init(CellularFreeQuery query, @NonNull Context context)");
        }
        init(query, IMVideoEnvironment.getInstance().applicationContext);
    }

    /**
     * 初始化
     */
    public void init(@NonNull CellularFreeQuery mQuery, @NonNull Context context) {
        if (isInit.get()) {
            //避免重复初始化
            return;
        }
        // Must run before new CellularFreeStore(), because that object's cache-file field reads
        // the environment's application context during construction.
        IMVideoEnvironment.getInstance().ensureInit(context);
        this.mNotDisturbPermission = false;
        this.mQuery = mQuery;
        mFreeStore = new CellularFreeStore();
        mPendingCallbacks = new HashSet<>();
        internalCallback = new InternalCallback();
        // The persisted cache is discarded when init runs on the first day of a month and restored
        // on any other day; the new store's map starts empty in both cases.
        if (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == 1) {
            mFreeStore.clearCache();
        } else {
            mFreeStore.reStore();
        }
        // Switches the toast to TOAST_TYPE_ONCE, replacing the field's TOAST_TYPE_MULTI default.
        initToast();
        // The receiver writes into the same store that check reads, so an IMSI it marks free is
        // answered from cache by later checks.
        this.cellularFreeBroadcastReceiver = new CellularFreeBroadcastReceiver(mFreeStore);
        WifiStatusMonitor.getInstance().addListener(this);
        isInit.set(true);
    }

    public void registerReceiver(Context context) {
        if (cellularFreeBroadcastReceiver != null) {
            // From API 33 the receiver is registered as not exported, so only this app's
            // broadcasts reach it; before init the receiver is null and nothing is registered.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(cellularFreeBroadcastReceiver, new IntentFilter(RECEIVER_FILTER), Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(cellularFreeBroadcastReceiver, new IntentFilter(RECEIVER_FILTER));
            }
        }
    }

    /**
     * Must follow a registerReceiver on the same context, since the platform throws
     * IllegalArgumentException when unregistering a receiver that is not registered.
     */
    public void stopReceiver(Context context) {
        if (cellularFreeBroadcastReceiver != null) {
            context.unregisterReceiver(cellularFreeBroadcastReceiver);
        }
    }

    /**
     * 在checkFree之前调用此方法进行弹窗提示，获取device的imsi
     */
    public void requestPermission(@NonNull final Context context) {
        if (context == null || !isInit.get()) {
            return;
        }
        // Re-read on every call, so a refusal persisted in an earlier session keeps the dialog
        // hidden.
        mNotDisturbPermission = (Boolean) SpHelper.get(context, SP_KEY, false);
        if (mNotDisturbPermission || mDialogShowing || PermissionCallbacks.hasPermission(context, PERMISSION[0])) {
            return;
        }
        final AlertDialog supportAlertDialog = new AlertDialog.Builder(context, R.style.MyAlertDialogTheme)
                .setCancelable(false)
                .setTitle("权限申请")
                .setMessage("为了正常识别手机设备和运营商网络，保证您正常使用运营商免流服务，请您允许使用电话权限")
                .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionCallbacks.getInstance().requestPermission(context, 0,
                                PERMISSION,
                                MESSG,
                                new PermissionCallbacks.PermissionCallback() {
                                    @Override
                                    public void onPermissionCheckCallback(int requestCode, String[] permissions, int[] grantResults) {
                                        // A denial is handled like the negative button: the
                                        // opt-out is persisted so the dialog is not offered again.
                                        if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                                            mDialogShowing = false;
                                            mNotDisturbPermission = true;
                                            SpHelper.put(context, SP_KEY, true);
                                        } else {
                                            // After a grant the lookup starts only on mobile data;
                                            // otherwise the next network change to mobile triggers
                                            // it.
                                            if (WifiStatusMonitor.getInstance().getCurrentNetType() == WifiStatusMonitor.NET_TYPE.MOBILE) {
                                                selfCheck();
                                            }
                                        }
                                    }
                                });
                    }
                })
                .setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mNotDisturbPermission = true;
                        mDialogShowing = false;
                        SpHelper.put(context, SP_KEY, true);
                    }
                }).create();
        // Only an Activity can host the dialog; for any other context it is built but never shown.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                //activity正在结束时不弹窗
                return;
            }
            // View.post waits until the decor view is attached, and the nested main-looper post
            // runs the show after that; finishing is checked again because the activity may have
            // started closing in between.
            activity.getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (((Activity) context).isFinishing()) {
                                return;
                            }
                            // A stale window token makes show() throw BadTokenException; it is
                            // logged and mDialogShowing stays false, so a later call can try
                            // again.
                            try {
                                supportAlertDialog.show();
                                mDialogShowing = true;
                            } catch (WindowManager.BadTokenException e) {
                                Log.e("CellularFreeHelper", e.toString());
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * 保存数据，确保在可能杀进程前调用
     */
    public void store() {
        if (mFreeStore != null) {
            mFreeStore.store();
        }
    }

    public CellularFreeQuery getQuery() {
        return this.mQuery;
    }

    /**
     * Does nothing, and never calls back, unless the network is mobile. Example: two callers
     * arriving while a lookup is in flight are both added and both receive that lookup's result.
     */
    public void check(CheckFreeCallBack back) {
        if (WifiStatusMonitor.getInstance().getCurrentNetType() != WifiStatusMonitor.NET_TYPE.MOBILE) {
            return;
        }
        Log.d(TAG, "check free");
        // Lazily created so check works without init; checkInternal then finds no store and
        // reports false.
        if (mPendingCallbacks == null) {
            mPendingCallbacks = new HashSet<>();
        }
        if (internalCallback == null) {
            internalCallback = new InternalCallback();
        }
        mPendingCallbacks.add(back);
        if (!mIsCheckPending) {
            mIsCheckPending = true;
            checkInternal(internalCallback);
        }
    }

    /**
     * Reports false at once without READ_PHONE_STATE or before init; otherwise the store answers
     * for the default data card's IMSI from cache, its card test or the remote query.
     */
    private void checkInternal(CheckFreeCallBack back) {
        if (PermissionCallbacks.hasPermission(IMVideoEnvironment.getInstance().applicationContext, PERMISSION[0]) && mFreeStore != null) {
            mFreeStore.checkFree(SimNumberHelper.getDefaultDataIMSI(IMVideoEnvironment.getInstance().applicationContext), back);
        } else {
            back.onCheckCallback(false);
        }
    }

    @Override
    public void onWifiStatusChanged(boolean isWifi) {
        // The isWifi argument is not used; the monitor is asked directly, and only a change to
        // mobile starts a check.
        switch (WifiStatusMonitor.getInstance().getCurrentNetType()) {
            case MOBILE:
                Log.d(TAG, "netChange, check free");
                selfCheck();
            default:
                break;
        }
    }

    /**
     * Unlike check, this starts a lookup even when one is already pending and registers no caller;
     * its result still reaches anyone waiting in mPendingCallbacks.
     */
    private void selfCheck() {
        mIsCheckPending = true;
        checkInternal(internalCallback);
    }

    private class InternalCallback implements CheckFreeCallBack {
        @Override
        public void onCheckCallback(boolean free) {
            Log.d(TAG, "internal callback，free: " + free);
            // Cleared first so the next check call starts a new lookup instead of waiting on this
            // finished one.
            mIsCheckPending = false;
            if (mPendingCallbacks != null) {
                for (CheckFreeCallBack callback : mPendingCallbacks) {
                    callback.onCheckCallback(free);
                }
                mPendingCallbacks.clear();
            }
        }
    }

    private void initToast() {
        currentToastType = TOAST_TYPE_ONCE;
        toastShowCount = 0;
    }


    /**
     * 设置展示toast的类型
     *
     * @param toastType TOAST_TYPE_MULTI or TOAST_TYPE_ONCE
     */
    public void setCelluFreeToastMode(int toastType) {
        currentToastType = toastType;
        //另：每次设置CurrentCelluFreeToast时展示次数清零
        toastShowCount = 0;
    }

    /**
     * 根据当前toast类型决定是否展示免流量提示
     */
    public void showToast(View anchorView, int offSetY) {
        // In TOAST_TYPE_ONCE mode, only the first call since the last mode change shows the toast.
        // The count goes from 0 to 1, and later calls return here. In TOAST_TYPE_MULTI mode every
        // call shows it.
        if (currentToastType == TOAST_TYPE_ONCE && toastShowCount >= 1) {
            return;
        }
        toastShowCount++;
        ToastBar.make(anchorView, "腾讯王卡免流量中", -1).setGravity(Gravity.CENTER_HORIZONTAL).setMargins(0, offSetY, 0, 0).show();
    }
}
