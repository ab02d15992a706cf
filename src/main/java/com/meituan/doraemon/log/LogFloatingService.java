/*
 * Runs a draggable overlay window that shows the text kept by LogRecorder and refreshes it
 * whenever an app:log_record event is routed. onCreate prepares the window parameters and
 * subscribes a receiver under a generated id, onStartCommand inflates and adds the view if overlay
 * drawing is allowed, and onDestroy unsubscribes and removes it. The buttons and the drag listener
 * share layoutParams and the locked flag: unlocked means the window drags and the text does not
 * scroll, locked means the reverse.
 */
package com.meituan.doraemon.log;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.meituan.doraemon.R;
import com.meituan.doraemon.api.router.IMCEventReceiver;
import com.meituan.doraemon.api.router.MCEventRouter;

public class LogFloatingService extends Service {

    /**
     * Set true on create and false on destroy or when the close button hides the window; being
     * static, it is readable without a service instance.
     */
    public static boolean running = false;

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private View floatView;
    private TextView logText;
    private ImageView closeButton;
    private ImageView lockButton;
    private ImageView clearButton;
    private LogScrollView scrollView;

    private boolean locked = false;

    private String logListenerKey;

    @Override
    public void onCreate() {
        super.onCreate();

        running = true;

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // Not focusable keeps key input with the app underneath, and not touch modal lets touches
        // outside the window reach it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // Pixel size and position; with LEFT|TOP gravity, x and y are offsets from the top-left
        // corner, and DragListener changes them in place.
        layoutParams.width = 900;
        layoutParams.height = 600;
        layoutParams.x = 300;
        layoutParams.y = 300;

        // The generated id names both the receiver and its subscription, so onDestroy must pass
        // the same key to undo both.
        logListenerKey = MCEventRouter.getInstance().generateVirtualId();
        MCEventRouter.getInstance().registerReceiver(logListenerKey, new IMCEventReceiver() {
            @Override
            public void onReceive(String event, String json) {
                // logText is still null before the view is shown or when overlay permission is
                // missing, so events are ignored then.
                if (event.equals("app:log_record") && logText != null) {
                    logText.setText(LogRecorder.getInstance().getLogs());
                    scrollView.scrollTo(0, logText.getHeight());
                }
            }
        });
        MCEventRouter.getInstance().subscribe("app:log_record", logListenerKey);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        MCEventRouter.getInstance().unsubscribe("app:log_record", logListenerKey);
        MCEventRouter.getInstance().unregisterReceiver(logListenerKey);

        running = false;
        // The close button may already have removed the view, leaving it without a window token;
        // this check avoids removing it twice.
        if (floatView != null && floatView.getWindowToken() != null) {
            windowManager.removeViewImmediate(floatView);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        showFloatView();
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void showFloatView() {
        // Settings.canDrawOverlays exists only from Android M, so the version test must run first;
        // without the permission no window is added.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !Settings.canDrawOverlays(this)) {
            return;
        }

        floatView = LayoutInflater.from(this).inflate(R.layout.mc_log_float_view, null);
        logText = (TextView) floatView.findViewById(R.id.tv_content);
        closeButton = (ImageView) floatView.findViewById(R.id.btn_close);
        lockButton = (ImageView) floatView.findViewById(R.id.btn_lock);
        clearButton = (ImageView) floatView.findViewById(R.id.btn_clear);
        scrollView = (LogScrollView) floatView.findViewById(R.id.scroll_content);

        logText.setText(LogRecorder.getInstance().getLogs());

        windowManager.addView(floatView, layoutParams);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the window is removed here; the service and its event subscription stay
                // alive until onDestroy.
                running = false;
                windowManager.removeViewImmediate(floatView);
            }
        });

        lockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Going from locked to unlocked shows the unlock icon, stops text scrolling and
                // lets touches drag the window; the other branch does the opposite.
                if (locked) {
                    lockButton.setImageResource(R.drawable.mc_icon_unlock);
                    scrollView.setScroll(false);
                    floatView.setOnTouchListener(new DragListener());
                } else {
                    lockButton.setImageResource(R.drawable.mc_icon_lock);
                    scrollView.setScroll(true);
                    floatView.setOnTouchListener(null);
                }
                locked = !locked;
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogRecorder.getInstance().clear();
                // Sending the event with an empty payload makes the receiver above redraw the now
                // empty log.
                MCEventRouter.getInstance().send("app:log_record", "");
            }
        });

        scrollView.setScroll(false);
        floatView.setOnTouchListener(new DragListener());
    }

    private class DragListener implements View.OnTouchListener {

        private int lastRawX;
        private int lastRawY;

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastRawX = (int)motionEvent.getRawX();
                    lastRawY = (int)motionEvent.getRawY();
                    break;

                case MotionEvent.ACTION_MOVE:
                    int currentRawX = (int)motionEvent.getRawX();
                    int currentRawY = (int)motionEvent.getRawY();

                    int deltaX = currentRawX - lastRawX;
                    int deltaY = currentRawY - lastRawY;

                    lastRawX = currentRawX;
                    lastRawY = currentRawY;

                    layoutParams.x += deltaX;
                    layoutParams.y += deltaY;

                    windowManager.updateViewLayout(view, layoutParams);
                    break;

                default:
                    break;
            }
            // Consuming every event, including the down, keeps the following move events coming to
            // this listener.
            return true;
        }
    }
}
