/*
 * Declares a callback that applies a property to a view, given an e.b value holder, an argument
 * map and the owning PCSHost. Every parameter is marked non-null.
 */
package com.dianping.ppbind;

import android.support.annotation.NonNull;
import android.view.View;

import com.alibaba.android.bindingx.core.e;
import com.dianping.picassocontroller.vc.PCSHost;

import java.util.Map;

public interface IPicassoViewUpdater {

    void update(@NonNull View view,
                @NonNull Object property,
                @NonNull e.b values,
                @NonNull Map<String, Object> args,
                @NonNull PCSHost host);
}
