/*
 * Floating debug panel that shows prefetch counters and can be dragged around the screen. Its
 * width is the screen width minus a 20 dp margin. refreshCounts reads the model list, hit count
 * and request log from DebugMonitor, and both buttons open the settings page. Dragging moves the
 * window through the WindowManager. The owner must hand over the window's layout params via
 * setParams before the first move, since updateWindowPosition writes into them. Touch coordinates
 * are measured below the status bar, whose height is looked up once by reflection and cached for
 * all instances.
 */
package com.dianping.prenetwork.debug;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.dianping.prenetwork.PrefetchModel;
import com.dianping.util.CameraLogTag;

import java.lang.reflect.Field;
import java.util.List;

public class DebugInfoView extends LinearLayout {
    private WindowManager windowManager;
    private float touchRawX;
    private float touchRawY;
    /**
     * Touch point inside the view at press time, so the panel keeps the same offset from the
     * finger while it is dragged.
     */
    private float touchOffsetX;
    private float touchOffsetY;
    private WindowManager.LayoutParams layoutParams;
    private float downRawY;
    private float downRawX;
    private int screenWidth;
    /**
     * Shared by all instances; 0 means not yet found, so a failed lookup is tried again on the
     * next call.
     */
    private static int cachedStatusBarHeight;
    private View debugInfoLayout;
    /**
     * Static so other code can read the panel size. The width is set from the screen in the
     * constructor, while the height is the layout's own value and may be a LayoutParams constant
     * rather than pixels.
     */
    public static int debugLayoutWidth;
    public static int debugLayoutHeight;
    private Button moreButton;
    private Button mismatchButton;
    private TextView requestCountView;
    private TextView matchCountView;
    private TextView transferCountView;
    private TextView updateCountView;
    private TextView reduceTimeView;
    Context context;

    static {
        com.meituan.android.paladin.b.a("3e3e99d0085c32514860154f341903c9");
    }

    public DebugInfoView(Context context) {
        super(context);
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        LayoutInflater.from(context).inflate(com.meituan.android.paladin.b.a(R.layout.prefetch_debug_info), this);

        debugInfoLayout = findViewById(R.id.debug_info_layout);
        // The margin comes from CameraLogTag.toPx with 20 as its argument, subtracted from the
        // screen width.
        debugInfoLayout.getLayoutParams().width = screenWidth - CameraLogTag.toPx(context, 20.0F);
        debugLayoutWidth = debugInfoLayout.getLayoutParams().width;
        debugLayoutHeight = debugInfoLayout.getLayoutParams().height;

        moreButton = debugInfoLayout.findViewById(R.id.more_btn);
        mismatchButton = debugInfoLayout.findViewById(R.id.mismatch_btn);
        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugMonitor.openSettingsPage(DebugInfoView.this.context);
            }
        });

        mismatchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugMonitor.openSettingsPage(DebugInfoView.this.context);
            }
        });
        requestCountView = debugInfoLayout.findViewById(R.id.request_count);
        matchCountView = debugInfoLayout.findViewById(R.id.match_count);
        transferCountView = debugInfoLayout.findViewById(R.id.transfer_count);
        updateCountView = debugInfoLayout.findViewById(R.id.update_count);
        reduceTimeView = debugInfoLayout.findViewById(R.id.reduce_time);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Returning true for every event claims the whole gesture, so the move events after a
        // press keep arriving here.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press brings the panel background back to full opacity.
                resetBackgroundAlpha();
                touchOffsetX = event.getX();
                touchOffsetY = event.getY();
                downRawX = event.getRawX();
                // Subtracting the status bar height maps raw screen Y into the window's coordinate
                // space below the status bar.
                downRawY = event.getRawY() - getStatusBarHeight();
                touchRawX = event.getRawX();
                touchRawY = event.getRawY() - getStatusBarHeight();
                break;
            case MotionEvent.ACTION_MOVE:
                touchRawX = event.getRawX();
                touchRawY = event.getRawY() - getStatusBarHeight();
                updateWindowPosition();
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        return true;
    }

    private void resetBackgroundAlpha() {
        debugInfoLayout.getBackground().setAlpha(255);
    }

    public void setParams(WindowManager.LayoutParams params) {
        this.layoutParams = params;
    }

    public void refreshCounts() {
        List<PrefetchModel> models = DebugMonitor.getInstance().getPrefetchModels();
        if (models != null && models.size() > 0) {
            requestCountView.setText(String.valueOf(models.size()));
            matchCountView.setText(String.valueOf(DebugMonitor.getInstance().getHitCount()));
            // With a non-empty model list, transfers are models minus hits, clamped at 0: 5 models
            // and 3 hits show 2, while 3 models and 4 hits show 0. A null or empty list shows
            // zeros and "0ms".
            int transferNum = models.size() - DebugMonitor.getInstance().getHitCount();
            transferCountView.setText(String.valueOf(transferNum <= 0 ? 0 : transferNum));
            updateCountView.setText(String.valueOf(PrefetchDebugFormatter.countUpdateMode(models)));
            reduceTimeView.setText(PrefetchDebugFormatter.formatMaxReduceTime(models));
        } else {
            requestCountView.setText("0");
            matchCountView.setText("0");
            transferCountView.setText("0");
            updateCountView.setText("0");
            reduceTimeView.setText("0ms");
        }

        // The mismatch button shows only while DebugMonitor's request log holds entries.
        if (DebugMonitor.getInstance().requestLog.size() > 0) {
            mismatchButton.setVisibility(View.VISIBLE);
        } else {
            mismatchButton.setVisibility(View.GONE);
        }

    }

    private void updateWindowPosition() {
        // Window origin is the finger position minus the press offset. With the finger at raw
        // (500, 800), a 60 px status bar and offset (40, 20), the window goes to (460, 720).
        layoutParams.x = (int) (touchRawX - touchOffsetX);
        layoutParams.y = (int) (touchRawY - touchOffsetY);
        // Window animations are cleared so each update moves the panel at once instead of
        // animating.
        layoutParams.windowAnimations = 0;
        windowManager.updateViewLayout(this, layoutParams);
    }

    private int getStatusBarHeight() {
        // Reads the status_bar_height resource id from the platform's internal dimen class by
        // reflection and converts it to pixels. Any failure is printed and leaves 0, so Y
        // coordinates then go uncorrected.
        if (cachedStatusBarHeight == 0) {
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object obj = c.newInstance();
                Field field = c.getField("status_bar_height");
                int statusBarHeight = (Integer) field.get(obj);
                cachedStatusBarHeight = getResources().getDimensionPixelSize(statusBarHeight);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return cachedStatusBarHeight;
    }
}
