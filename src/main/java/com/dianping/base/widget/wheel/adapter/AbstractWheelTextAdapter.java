package com.dianping.base.widget.wheel.adapter;

import android.content.Context;

/**
 * The name base.widget's wheel adapters use for the text wheel adapter of widget.wheel.
 */
public abstract class AbstractWheelTextAdapter extends com.dianping.widget.wheel.adapters.AbstractWheelTextAdapter {

    protected AbstractWheelTextAdapter(Context context) {
        super(context);
    }
}
