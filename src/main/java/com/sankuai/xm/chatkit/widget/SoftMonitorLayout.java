/*
 * Infers soft keyboard show and hide from changes in this layout's height during onMeasure, and
 * reports the size of each change to every registered OnResizeListener. updateKeyboardHeight takes
 * the height from the height measure spec, or from the window's visible frame in a full-screen
 * Activity. It stores the first valid value as a baseline and dispatches on each later change. In
 * a windowed Activity with monitoring on, onSizeChanged records the first height, and portrait
 * measurement is forced to it.
 */
package com.sankuai.xm.chatkit.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.sankuai.xm.chatkit.util.ChatLogger;
import com.sankuai.xm.chatkit.util.DensityUtils;

import java.util.ArrayList;

public class SoftMonitorLayout extends RelativeLayout{
    private final String TAG = SoftMonitorLayout.class.getSimpleName();
    /**
     * First height seen in onSizeChanged, or the latest while monitoring is off; 0 means not yet
     * known.
     */
    private int mMaxParentHeight = 0;

    private ArrayList<Integer> heights = new ArrayList<>();
    private Context context;
    private boolean monitorEnabled = true;

    public SoftMonitorLayout(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context = context;
    }

    private ArrayList<OnResizeListener> resizeListeners = new ArrayList<>();
    private void log(String info) {
        ChatLogger.info(TAG + " " + info);
    }

    /**
     * Height from the previous updateKeyboardHeight call; 0 until the first valid height becomes
     * the baseline.
     */
    int lastHeight;
    int heightDiff;
    boolean keyboardShown;
    /**
     * A shrink is read as the keyboard showing and a growth as hiding, reported with heightDiff.
     * E.g. baseline 1800 then 1100: onKeyboardShown(700); back to 1800: onKeyboardHidden(700).
     */
    private void dispatchResize(int h) {
        if (h == lastHeight) {
            return;
        }
        boolean currentKeyboardShown = h > lastHeight ? false : true;
        if (currentKeyboardShown) {
            if (resizeListeners != null) {
                for (OnResizeListener listener: resizeListeners) {
                    listener.onKeyboardShown(heightDiff);
                }
            }
        } else {
            if (resizeListeners != null) {
                for (OnResizeListener listener : resizeListeners) {
                    listener.onKeyboardHidden(heightDiff);
                }
            }
        }

        keyboardShown = currentKeyboardShown;
    }

    /**
     * UNSPECIFIED specs yield 0, which updateKeyboardHeight ignores outside full screen.
     */
    private int measuredSizeOf(int spec) {
        int mode = MeasureSpec.getMode(spec);
        int size = MeasureSpec.getSize(spec);

        if (mode != MeasureSpec.AT_MOST && mode != MeasureSpec.EXACTLY) {
            return 0;
        }

        return size;
    }

    public void updateKeyboardHeight(int h) {
        // In a full-screen Activity, h is replaced by the visible display frame's height.
        boolean fullScreen = context instanceof Activity && DensityUtils.isFullScreen((Activity)context);
        if (fullScreen) {
            View content = getChildAt(1);

            Rect fullRect = new Rect();
            getWindowVisibleDisplayFrame(fullRect);

            h = fullRect.bottom - fullRect.top;

            // The first reading only sets the baseline; nothing is dispatched.
            if (lastHeight <= 0) {
                lastHeight = h;
                return;
            }
        } else {
            if (h <= 0) {
                //measured error, ignore
                return;
            }

            if (lastHeight <= 0) {
                lastHeight = h;
                return;
            }
        }

        heightDiff = Math.abs(h - lastHeight);
        dispatchResize(h);

        lastHeight = h;
    }

    public ArrayList<OnResizeListener> getOnResizeListeners() {
        return resizeListeners;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Non-Activity contexts count as not windowed and take the first branch.
        boolean windowedActivity = context instanceof Activity && !DensityUtils.isFullScreen((Activity)context);
        if (!windowedActivity) {
            updateKeyboardHeight(measuredSizeOf(heightMeasureSpec));
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            if (!monitorEnabled) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }

            updateKeyboardHeight(measuredSizeOf(heightMeasureSpec));

            // Measure against the recorded max parent height once it is known
            if (mMaxParentHeight != 0) {
                int mode = MeasureSpec.getMode(heightMeasureSpec);
                if (DensityUtils.isLandscape(context)) {
                    super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(heightMeasureSpec, mode));
                } else {
                    super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mMaxParentHeight, mode));
                }
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        log("onSizeChanged mMaxParentHeight : " + this.mMaxParentHeight + ", h ：" + h);
        // Keeps the first height while monitoring; with monitoring off, each new height replaces
        // it.
        if (mMaxParentHeight == 0 || !monitorEnabled) {
            mMaxParentHeight = h;
        }
    }

    public void setMonitorEnable(boolean enable) {
        monitorEnabled = enable;
    }

    /**
     * Adds rather than replaces; the same listener is not added twice, and nothing here removes
     * one.
     */
    public void setOnResizeListener(OnResizeListener listener) {
        if (!resizeListeners.contains(listener)) {
            resizeListeners.add(listener);
        }
    }

    public interface OnResizeListener {
        public void onKeyboardShown(int keyboardHeight);
        public void onKeyboardHidden(int keyboardHeight);
    }
}
