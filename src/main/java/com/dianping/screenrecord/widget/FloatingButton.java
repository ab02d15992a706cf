/*
 * The constructor builds the button once: an oval background, a label whose text comes from the
 * subclass's setButtonText, and a hidden time line. Dragging needs the window layout from
 * setParams; onTouchEvent notes where the finger and window were on press, turns a move past the
 * touch slop into a drag that shifts the window by the finger's offset, and treats a release
 * without a drag as a tap.
 */
package com.dianping.screenrecord.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.utils.DimensionUtils;

/**
 * The round button the screen-record services float over other apps: it shows the subclass's
 * word (and, while recording, the time), follows the finger when dragged and, on a tap, does the
 * subclass's action.
 */
public abstract class FloatingButton extends LinearLayout {

    /** The button's size in pixels, for the window that holds it. */
    public int viewWidth;
    public int viewHeight;

    private final WindowManager windowManager;
    private final TextView timeView;
    private final int touchSlop;
    private WindowManager.LayoutParams params;
    /**
     * Finger position (screen coordinates) and window position at the press; each move places the
     * window at the press position plus the finger's offset.
     */
    private float downRawX;
    private float downRawY;
    private int downX;
    private int downY;
    /**
     * Set by the first move past the slop and cleared only on the next press, so a release after
     * any drag is never a tap.
     */
    private boolean dragged;

    public FloatingButton(Context context) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        GradientDrawable round = new GradientDrawable();
        round.setShape(GradientDrawable.OVAL);
        round.setColor(0xCCFF6633);
        setBackground(round);

        TextView textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        textView.setText(setButtonText());
        addView(textView);
        timeView = new TextView(context);
        timeView.setTextColor(Color.WHITE);
        timeView.setTextSize(10);
        // Hidden until the first setRecordTime, so a button that is not recording shows its word
        // only.
        timeView.setVisibility(GONE);
        addView(timeView);

        viewWidth = DimensionUtils.dip2px(context, 60);
        viewHeight = viewWidth;
    }

    /** The window layout the button sits in; dragging moves it. */
    public void setParams(WindowManager.LayoutParams params) {
        this.params = params;
    }

    /** Shows how long the recording has run. */
    public void setRecordTime(String time) {
        timeView.setText(time);
        timeView.setVisibility(VISIBLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downX = params == null ? 0 : params.x;
                downY = params == null ? 0 : params.y;
                dragged = false;
                // Claiming the press is what brings the later move and up events to this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                // With a slop of 24 px, a move of (10, -5) still counts as a possible tap, while
                // (30, 0) starts the drag.
                if (!dragged && Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
                    return true;
                }
                dragged = true;
                // Without params, or while the view is not in a window, the drag is still noted so
                // the release does no tap, but nothing moves.
                if (params != null && getParent() != null) {
                    params.x = downX + (int) dx;
                    params.y = downY + (int) dy;
                    windowManager.updateViewLayout(this, params);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragged) {
                    floatinButtonClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** What a tap does. */
    protected abstract void floatinButtonClick();

    /** The button's word. */
    protected abstract String setButtonText();
}
