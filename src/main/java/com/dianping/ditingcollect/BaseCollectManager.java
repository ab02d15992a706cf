/*
 * Declares numeric event codes 1 to 5 for view, click, edit, order and pay, plus one abstract hook
 * that binds a view to a module key with its user info, index, event type, observer status, custom
 * model and observer.
 */
package com.dianping.ditingcollect;

import android.support.annotation.NonNull;
import android.view.View;

import com.dianping.ditingcore.model.BasicStatisticModel;

public abstract class BaseCollectManager<T, P extends BasicStatisticModel> {
    public static final int EVENT_VIEW = 1;
    public static final int EVENT_CLICK = 2;
    public static final int EVENT_EDIT = 3;
    public static final int EVENT_ORDER = 4;
    public static final int EVENT_PAY = 5;

    public abstract void registerModuleEvent(@NonNull View view,
                                             @NonNull String moduleKey,
                                             T userInfo,
                                             int index,
                                             Object eventType,
                                             int observerStatus,
                                             P customInfo,
                                             Object observer);
}
