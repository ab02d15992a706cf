/*
 * Debug overlay text view that shows two timings relative to a start time and can be dragged
 * around the screen. Callers set the start time first, and each later real-time or FMP value
 * rebuilds the text. show attaches the drag listener and creates an FmpDebugFrameCallback bound to
 * this view and the Choreographer wrapper, guarded by the mIsShow flag, while hide only clears
 * that flag.
 */
package com.meituan.android.mrn.debug;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.react.modules.core.ChoreographerCompat;
import com.meituan.android.paladin.b;

public class FmpView extends AppCompatTextView {

    long startTime;
    long realtime;
    long fmp;
    boolean mIsShow = false;
    private static final int WIDTH_DP = 300;
    private static final int HEIGHT_DP = 300;
    FmpDebugFrameCallback mFmpDebugFrameCallback;

    static {
        b.a("13e0330fdb390dae2f6ef37ad0d4e70c");
    }

    /**
     * Moves the view by the finger's movement. Raw screen coordinates are used because coordinates
     * relative to the view shift as the view itself moves.
     */
    class FloatViewOnTouchListener implements OnTouchListener {

        float lastX = 0;
        float lastY = 0;
        boolean isDragged;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isDragged = true;
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    break;

                case MotionEvent.ACTION_MOVE:
                    handleMoveEvent(event);
                    break;
                case MotionEvent.ACTION_UP:
                    isDragged = false;
                    break;
                default:
                    break;
            }
            // Returning true on ACTION_DOWN is what lets the view receive the move events that
            // follow; every event is consumed.
            return true;
        }

        /**
         * 处理触摸移动事件
         */
        private void handleMoveEvent(MotionEvent event) {
            isDragged = true;
            float rawX = event.getRawX();
            float rawY = event.getRawY();
            // Delta since the last event. For example, a last raw x of 100 and a new one of 130
            // shifts the view 30 px right, and 130 becomes the new reference.
            float dX = rawX - lastX;
            float dY = rawY - lastY;
            FmpView.this.setX(FmpView.this.getX() + dX);
            FmpView.this.setY(FmpView.this.getY() + dY);
            lastX = rawX;
            lastY = rawY;
        }
    }

    public FmpView(Context context) {
        super(context);
        init();
    }

    public FmpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FmpView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setFmp(long fmp) {
        this.fmp = fmp;
        setText();
    }

    public void setRealTime(long realtime) {
        this.realtime = realtime;
        setText();
    }

    /**
     * Shows each value as its offset from startTime, or "--" when that offset is zero or negative,
     * such as before the value is set. With startTime 1000, realtime 1350 and fmp 0, the text is
     * "realtime:350" and "fmp:--" on a second line.
     */
    public void setText() {
        String realTimeStr = "--";
        if (realtime - startTime > 0) {
            realTimeStr = "" + (realtime - startTime);
        }
        String fmpStr = "--";
        if (fmp - startTime > 0) {
            fmpStr = "" + (fmp - startTime);
        }
        setText("realtime:" + realTimeStr + "\nfmp:" + fmpStr);
    }

    private void init() {
        try {
            setText("");
            setGravity(Gravity.CENTER);
            setTextColor(Color.BLACK);
            setWidth(WIDTH_DP);
            setHeight(HEIGHT_DP);
            setBackgroundColor(getResources().getColor(android.R.color.white));
        } catch (Exception e) {

        }
    }

    public void hide() {
        if (mIsShow) {
            mIsShow = false;
        }
    }

    /**
     * Each call made while mIsShow is false installs a new drag listener and creates a new frame
     * callback; calls made while already shown do nothing.
     */
    public void show() {
        try {
            if (!mIsShow) {
                setOnTouchListener(new FloatViewOnTouchListener());
                mIsShow = true;
                mFmpDebugFrameCallback = new FmpDebugFrameCallback(this, ChoreographerCompat.getInstance());
            }
        } catch (Exception e) {

        }
    }

}
