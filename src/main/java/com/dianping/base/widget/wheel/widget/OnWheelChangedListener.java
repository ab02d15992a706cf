package com.dianping.base.widget.wheel.widget;

/**
 * Hears when a base.widget wheel moves to another item.
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
