/*
 * Runs as a started service that places a floating feedback button over other apps through the
 * WindowManager. startFeedBack and stopFeedBack act only when RecordUtils reports the service as
 * not running or running. Each start command builds a new button and adds it with layout params
 * that are shared process-wide. If adding fails, the service shows a toast asking for the overlay
 * permission, clears the recording flag and stops itself. onDestroy detaches the latest button if
 * it is attached.
 */
package com.dianping.screenrecord.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import com.dianping.screenrecord.util.RecordUtils;
import com.dianping.screenrecord.widget.FeedBackButton;
import com.dianping.screenrecord.widget.FloatingButton;
import com.meituan.android.paladin.b;

public class FeedBackService extends Service {

    static {
        b.a("d6df089dbfe0b2fc359406d4b5378af7");

    }

    /**
     * Static, so it outlives a single service instance. It is built on the first showButton in the
     * process and reused after that. Size and start position therefore come from the first button
     * ever shown.
     */
    private static WindowManager.LayoutParams layoutParams;

    WindowManager windowManager;
    FloatingButton floatingButton;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        showButton();
        return super.onStartCommand(intent, flags, startId);
    }

    private void showButton() {
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        floatingButton = new FeedBackButton(getApplicationContext());
        //用于控制在屏幕上添加或移除悬浮球
        if (layoutParams == null) {
            layoutParams = new WindowManager.LayoutParams();
            // API 19 through 24 use the toast window type. Anything else, including later
            // releases, gets TYPE_PHONE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
            layoutParams.format = PixelFormat.RGBA_8888;
            // With START|TOP gravity, x and y are offsets from the top-left corner of the screen.
            layoutParams.gravity = Gravity.START | Gravity.TOP;
            //FLAG_NOT_FOCUSABLE  悬浮球不可聚焦
            //FLAG_NOT_TOUCH_MODAL 排除其他所有不可点击区域
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            layoutParams.width = floatingButton.viewWidth;
            layoutParams.height = floatingButton.viewHeight;
            // x starts at the full screen width, toward the right edge. y centres the button
            // vertically: a 1920 px screen and a 100 px button give 960 - 50 = 910.
            layoutParams.x = RecordUtils.getDisplayMetrics().widthPixels;
            layoutParams.y = RecordUtils.getDisplayMetrics().heightPixels / 2 - floatingButton.viewHeight / 2;
        }
        // The button receives the same params object that is added with it.
        floatingButton.setParams(layoutParams);
        try {
            windowManager.addView(floatingButton, layoutParams);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "请开启悬浮窗权限", Toast.LENGTH_SHORT).show();
            RecordUtils.setRecording(false);
            stopSelf();
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // getParent is non-null only after a successful addView, so a failed add skips removal.
        if (windowManager != null && floatingButton != null && floatingButton.getParent() != null) {
            windowManager.removeViewImmediate(floatingButton);
        }
        super.onDestroy();
    }

    /**
     * Synchronized on the class so that concurrent start and stop calls check and act one at a
     * time.
     */
    public synchronized static void stopFeedBack(Context context) {
        if (RecordUtils.isFeedBackServiceRunning(context)) {
            context.stopService(new Intent(context, FeedBackService.class));
        }
    }

    public synchronized static void startFeedBack(Context context) {
        if (!RecordUtils.isFeedBackServiceRunning(context)) {
            context.startService(new Intent(context, FeedBackService.class));
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
