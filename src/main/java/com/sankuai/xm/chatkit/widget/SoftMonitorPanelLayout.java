/*
 * Panel container whose measuring can be locked. While lock() is in effect and the device is in
 * landscape, it sets its height to 0 through DensityUtils and measures with zero-size specs,
 * taking no space. unlock() restores normal measuring on the next pass.
 */
package com.sankuai.xm.chatkit.widget;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.sankuai.xm.chatkit.util.DensityUtils;

public class SoftMonitorPanelLayout extends FrameLayout {
    private boolean measureLocked;
    public SoftMonitorPanelLayout(@NonNull Context context) {
        super(context);
    }

    public SoftMonitorPanelLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SoftMonitorPanelLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void lock() {
        measureLocked = true;
    }

    public void unlock() {
        measureLocked = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (measureLocked && DensityUtils.isLandscape(getContext())) {
            // Both specs reuse the height spec's mode with size 0; portrait or unlocked passes use
            // the incoming specs unchanged.
            DensityUtils.setHeight(this, 0);
            int mode = View.MeasureSpec.getMode(heightMeasureSpec);
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, mode);
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, mode);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
