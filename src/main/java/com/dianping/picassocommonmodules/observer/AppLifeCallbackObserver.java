/*
 * Counts how many activities are currently started and sends an app-state broadcast through
 * ChangeObserverManager when that count rises from zero to one (foreground) or falls back to zero
 * (background). oldState starts as BACKGROUND, so the first broadcast reports BACKGROUND to
 * FOREGROUND. The instance must be registered for activity lifecycle callbacks to receive these
 * events.
 */
package com.dianping.picassocommonmodules.observer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.dianping.picassocommonmodules.model.AppState;
import com.meituan.android.paladin.b;

/**
 * 观察app监听的回调类
 */
public class AppLifeCallbackObserver implements Application.ActivityLifecycleCallbacks {
    // 处于 started 状态的 Activity 数量
    private int mSwitchCount;
    // 旧app状态
    private AppState oldState = AppState.BACKGROUND;
    // 新app状态
    private AppState newState = AppState.FOREGROUND;

    static {
        b.a("f866f971378a4efa5aed9992e4c64946");
    }

    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    public void onActivityDestroyed(Activity activity) {
    }

    public void onActivityPaused(Activity activity) {
    }

    public void onActivityResumed(Activity activity) {
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    // 第一个 Activity 启动时，app 进入前台
    public void onActivityStarted(Activity activity) {
        // A count of zero or below is reset to exactly 1, so the first start always triggers the
        // foreground message.
        if (mSwitchCount < 1) {
            mSwitchCount = 1;
        } else {
            ++mSwitchCount;
        }
        if (mSwitchCount == 1) {
            newState = AppState.FOREGROUND;
            sendMessage(activity);
        }
    }

    // 最后一个 Activity 停止时，app 退到后台
    public void onActivityStopped(Activity activity) {
        // The count is clamped at zero. A stop arriving when the count is already zero still
        // leaves it at zero and reaches the background branch.
        if (mSwitchCount < 1) {
            mSwitchCount = 0;
        } else {
            --mSwitchCount;
        }
        if (mSwitchCount == 0) {
            newState = AppState.BACKGROUND;
            sendMessage(activity);
        }
    }

    /**
     * 发送消息
     *
     * @param context
     */
    private void sendMessage(Context context) {
        ChangeObserverManager.sendAppstateMessage(context, oldState, newState);
        // The old state is updated only after sending, so the next broadcast carries this state as
        // its old value.
        oldState = newState;
    }
}
