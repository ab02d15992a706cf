/*
 * Records a single-finger trace over the puzzle image and draws it as a line. onTouchEvent drives
 * everything: a DOWN clears the previous trace and starts the path and point list, each MOVE
 * closes the last point's time span and adds a new point, and UP closes the last span. Point times
 * are millis after initTime, while mFirstDownTime keeps the absolute time of the latest DOWN.
 * After each event the view redraws and passes the action to the listener, and showError changes
 * the stroke colour until reset or the next DOWN.
 */
package com.meituan.android.yoda.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The picture of the nine-grid puzzle the user traces a path on: it keeps each point of the path
 * (where, and when it began and ended, in millis since the puzzle was shown), draws the path and
 * tells each touch action to its listener. After showError the path is drawn red until reset.
 */
public class TouchView extends AppCompatImageView {

    /** Hears each touch action (MotionEvent's DOWN, MOVE, UP...). */
    public interface TouchCallback {
        void onTouch(int action);
    }

    /** One point of the traced path. */
    public static class MotionPoint {
        private final float x;
        private final float y;
        private final long startTime;
        /**
         * Starts equal to startTime and is moved forward when the next MOVE or the UP arrives, so
         * the last point of a finished trace ends at the UP.
         */
        private long endTime;

        MotionPoint(float x, float y, long startTime) {
            this.x = x;
            this.y = y;
            this.startTime = startTime;
            this.endTime = startTime;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public long getStartTime() {
            return startTime;
        }

        public long getEndTime() {
            return endTime;
        }
    }

    private final List<MotionPoint> motionList = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private TouchCallback listener;
    private boolean touchable = true;
    private boolean error;
    /**
     * Defaults to when the view was built; setInitTime moves the zero point of every later point
     * time.
     */
    private long initTime = System.currentTimeMillis();
    private long mFirstDownTime;

    public TouchView(Context context) {
        this(context, null);
    }

    public TouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(8f);
    }

    public void setListener(TouchCallback listener) {
        this.listener = listener;
    }

    public void setInitTime(long initTime) {
        this.initTime = initTime;
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public long getmFirstDownTime() {
        return mFirstDownTime;
    }

    /**
     * Returns the live list, so a later DOWN, reset or release empties what the caller holds.
     */
    public List<MotionPoint> getMotionList() {
        return motionList;
    }

    public void showError() {
        error = true;
        invalidate();
    }

    public void reset() {
        motionList.clear();
        path.reset();
        error = false;
        invalidate();
    }

    /**
     * Drops the listener as well as the trace, so no further touch actions are reported.
     */
    public void release() {
        listener = null;
        reset();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the event unconsumed, and no point, redraw or listener call
        // happens.
        if (!touchable) {
            return false;
        }
        long now = System.currentTimeMillis();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                reset();
                mFirstDownTime = now;
                path.moveTo(event.getX(), event.getY());
                // Example: an initTime of 1000 and a DOWN at 1200 give a point starting at 200.
                motionList.add(new MotionPoint(event.getX(), event.getY(), now - initTime));
                break;
            case MotionEvent.ACTION_MOVE:
                if (!motionList.isEmpty()) {
                    // Continuing that example, a MOVE at 1250 ends the first point at 250 and adds
                    // a point starting at 250. Only the event's current position is read, not its
                    // batched historical samples.
                    motionList.get(motionList.size() - 1).endTime = now - initTime;
                }
                path.lineTo(event.getX(), event.getY());
                motionList.add(new MotionPoint(event.getX(), event.getY(), now - initTime));
                break;
            case MotionEvent.ACTION_UP:
                if (!motionList.isEmpty()) {
                    motionList.get(motionList.size() - 1).endTime = now - initTime;
                }
                break;
            default:
                break;
        }
        invalidate();
        if (listener != null) {
            // Every action reaches the listener, including ones the switch ignores, such as
            // CANCEL.
            listener.onTouch(event.getActionMasked());
        }
        // Consuming the DOWN is what makes the framework send the later MOVE and UP events to this
        // view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(error ? Color.RED : 0xff3399ff);
        canvas.drawPath(path, paint);
    }
}
