/*
 * TextView that, while started, cycles the dots after its captured base text every 600 ms through
 * ".", "..", "..." and none. start captures the current text and posts a repeating runnable on a
 * Handler made at construction. stop cancels the runnable, restores the base text and resets the
 * cycle. Window attach and detach cancel the callbacks and repost them if the loop is running.
 */
package com.sankuai.android.spawn.base;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

import com.meituan.android.paladin.PaladinResources;

public class PointsLoopView extends TextView {

    private static int loopDelayMs;
    private String baseText;

    private Handler handler;
    private Runnable loopRunnable;

    int dotCount = 0;
    /**
     * Starts true, so a new view stays static until start is called.
     */
    private boolean stopped = true;

    static {
        PaladinResources.register("b76c69be817071a7c8ac2713fcbc9009");
        loopDelayMs = 600;
    }

    public PointsLoopView(Context context) {
        super(context);
        initLoop();
    }

    public PointsLoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLoop();
    }

    public PointsLoopView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLoop();
    }

    public void stop() {
        if (handler != null) {
            handler.removeCallbacks(loopRunnable);
        }
        // The base text is written back only if the loop was running, so stopping an idle view
        // does not overwrite text set in the meantime.
        if (!stopped) {
            setText(baseText);
        }
        stopped = true;
        dotCount = 0;
    }

    public void start() {
        if (stopped) {
            stopped = false;
            if (handler != null) {
                // The base text is taken at start time, so text set just before start, such as the
                // loading label, is what gets the dots.
                baseText = getText().toString();
                handler.postDelayed(loopRunnable, loopDelayMs);
            }
        }
    }

    public void restart() {
        stop();
        start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching cancels the callbacks, so reattaching reposts them to resume a loop that was
        // never stopped.
        if (!stopped && handler != null) {
            handler.removeCallbacks(loopRunnable);
            handler.postDelayed(loopRunnable, loopDelayMs);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (handler != null) {
            handler.removeCallbacks(loopRunnable);
        }
        super.onDetachedFromWindow();
    }

    private void initLoop() {
        baseText = getText().toString();
        setWidth(getWidth() + 150);
        handler = new Handler();
        loopRunnable = new Runnable() {
            @Override
            public void run() {
                if (!stopped) {
                    // Worked cycle: counts 0, 1 and 2 give one, two and three dots, 3 shows the
                    // bare text, and the next tick wraps 4 back to 0.
                    dotCount = dotCount % 4;
                    updateDots();
                    dotCount++;
                    if (handler != null) {
                        handler.postDelayed(loopRunnable, loopDelayMs);
                    }
                }
            }
        };
    }

    private void updateDots() {
        switch (dotCount) {
        case 0:
            setText(baseText + ".");
            break;
        case 1:
            setText(baseText + "..");
            break;
        case 2:
            setText(baseText + "...");
            break;
        default:
            setText(baseText);
        }
    }

}
