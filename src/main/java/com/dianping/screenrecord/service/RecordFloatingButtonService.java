/*
 * Shows a floating record button over other apps and refreshes its elapsed-time label once a
 * second. onCreate fixes the start time and starts a timer. Each timer tick posts the formatted
 * time to the main thread. onStartCommand builds a new button and adds it with fresh layout
 * params. onDestroy cancels the timer, stops RecordService and removes the button, so closing this
 * overlay also ends the recording.
 */
package com.dianping.screenrecord.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import com.dianping.screenrecord.util.RecordUtils;
import com.dianping.screenrecord.widget.FloatingButton;
import com.dianping.screenrecord.widget.RecordButton;
import com.meituan.android.paladin.b;

import java.util.Timer;
import java.util.TimerTask;

public class RecordFloatingButtonService extends Service {
    static {
        b.a("b94b64eebfeb3b369f997021c5c789dc");

    }

    WindowManager windowManager;
    FloatingButton floatingButton;

    Timer timer;

    long startTime;

    @Override
    public void onCreate() {
        super.onCreate();

        // Elapsed time counts from service creation, not from each start command.
        startTime = System.currentTimeMillis();
        timer = new Timer();
        // The timer runs on its own thread: the first tick fires at once, then one every 1000 ms.
        // Ticks before showButton has set floatingButton do nothing.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (floatingButton != null) {
                    // Views may be touched only on the main thread, so the update is posted to the
                    // main looper. For example, 65000 ms elapsed is passed to formatDuration as
                    // 65000.
                    Handler handler = new Handler(getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            long current = System.currentTimeMillis();
                            floatingButton.setRecordTime(RecordUtils.formatDuration(current - startTime));
                        }
                    });
                }
            }
        }, 0, 1000);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        showButton();
        return super.onStartCommand(intent, flags, startId);
    }

    private void showButton() {
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        floatingButton = new RecordButton(getApplicationContext());
        //用于控制在屏幕上添加或移除悬浮球
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // API 19 through 24 use the toast window type. Other versions, including later ones, use
        // TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.width = floatingButton.viewWidth;
        layoutParams.height = floatingButton.viewHeight;
        // Starts at the right edge and centred vertically: a 1920 px screen and a 100 px button
        // give y = 960 - 50 = 910.
        layoutParams.x = RecordUtils.getDisplayMetrics().widthPixels;
        layoutParams.y = RecordUtils.getDisplayMetrics().heightPixels / 2 - floatingButton.viewHeight / 2;
        floatingButton.setParams(layoutParams);
        try {
            windowManager.addView(floatingButton, layoutParams);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "请开启悬浮窗权限", Toast.LENGTH_SHORT).show();
            stopSelf();
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Cancelled first so that no further ticks post updates to a button that is about to be
        // removed.
        if (timer != null) {
            timer.cancel();
        }
        // RecordService's own onDestroy calls stopFloating back. Each side stops the other only
        // while RecordUtils reports it running.
        RecordService.stopRecording(getApplicationContext());
        if (windowManager != null && floatingButton != null && floatingButton.getParent() != null) {
            windowManager.removeViewImmediate(floatingButton);
        }
        super.onDestroy();
    }

    /**
     * Class-level synchronization serializes the running check with the stop call.
     */
    public synchronized static void stopFloating(Context context) {
        if (RecordUtils.isFloatingButtonServiceRunning(context)) {
            context.stopService(new Intent(context, RecordFloatingButtonService.class));
        }
    }

    public synchronized static void startFloating(Context context) {
        if (!RecordUtils.isFloatingButtonServiceRunning(context)) {
            context.startService(new Intent(context, RecordFloatingButtonService.class));
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
