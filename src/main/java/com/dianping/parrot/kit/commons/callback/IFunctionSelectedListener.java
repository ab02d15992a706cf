package com.dianping.parrot.kit.commons.callback;

import android.app.Activity;

import com.dianping.parrot.kit.commons.interfaces.IFunction;

import java.lang.ref.WeakReference;

public interface IFunctionSelectedListener {
    void onFunctionSelected(IFunction function, WeakReference<Activity> activity);
}
