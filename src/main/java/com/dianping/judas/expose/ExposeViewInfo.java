/*
 * Holds one view weakly, together with ratio, delay and area values that stay 0 until set.
 * setView(null) clears the reference, and getView returns null when no view was set or it has been
 * collected.
 */
package com.dianping.judas.expose;

import android.view.View;

import java.lang.ref.WeakReference;

public class ExposeViewInfo {
    private WeakReference<View> view;
    private int ratio;
    private int delay;
    private int area;

    static {
        com.meituan.android.paladin.b.a("6ed83788b2aab2c31c8bacf613dc0468");
    }

    public ExposeViewInfo() {
    }

    public void setView(View view) {
        this.view = null;
        if (view != null) {
            this.view = new WeakReference<>(view);
        }
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setArea(int area) {
        this.area = area;
    }

    public View getView() {
        if (view != null) {
            return view.get();
        } else {
            return null;
        }
    }

    public int getRatio() {
        return ratio;
    }

    public int getDelay() {
        return delay;
    }

    public int getArea() {
        return area;
    }
}
