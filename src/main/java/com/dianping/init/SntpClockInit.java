/*
 * Initializes SntpClock with the application during the asynchronous startup phase, after the base
 * class's own asyncInit runs.
 */
package com.dianping.init;

import android.app.Application;

import com.dianping.init.base.BaseInit;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.android.time.SntpClock;

public class SntpClockInit extends BaseInit {
    static {
        PaladinResources.mark("3bb171fcfb4ab5336b548cbdf5bc79b1");
    }

    @Override
    public void asyncInit(Application application) {
        super.asyncInit(application);
        SntpClock.init(application);
    }

    @Override
    public String tag() {
        return "SntpClockInit";
    }
}
