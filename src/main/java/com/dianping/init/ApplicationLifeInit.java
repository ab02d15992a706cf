/*
 * Forwards app-level foreground and background switches to the DPApplication singleton as
 * onApplicationResume and onApplicationPause.
 */
package com.dianping.init;

import com.dianping.app.DPApplication;
import com.meituan.android.aurora.ActivitySwitchCallbacks;
import com.meituan.android.paladin.PaladinResources;

public class ApplicationLifeInit extends ActivitySwitchCallbacks {
    static {
        PaladinResources.mark("200fb6194b33ae9b005728a18258bddc");
    }

    @Override
    public void onForeground() {
        DPApplication.instance().onApplicationResume();
    }

    @Override
    public void onBackground() {
        DPApplication.instance().onApplicationPause();
    }
}
