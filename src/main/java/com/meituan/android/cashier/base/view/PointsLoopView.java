package com.meituan.android.cashier.base.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pay lists' "loading..." footer: the app's dotted loading text
 * (spawn's PointsLoopView) under the names the pay screens call.
 */
public class PointsLoopView extends com.sankuai.android.spawn.base.PointsLoopView {

    public PointsLoopView(Context context) {
        super(context);
    }

    public PointsLoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PointsLoopView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void startLoop() {
        start();
    }

    public void stopLoop() {
        stop();
    }
}
