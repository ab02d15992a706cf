/*
 * Sets PreferenceHelper's preferences name during synchronous startup.
 */
package com.dianping.init;

import android.app.Application;

import com.dianping.init.base.BaseInit;
import com.dianping.utils.PreferenceHelper;
import com.meituan.android.paladin.PaladinResources;

public class SharedPreferenceInit extends BaseInit {
    static {
        PaladinResources.mark("abb1c9fde5bf9a0a960c173e2f38707b");
    }

    @Override
    public void init(Application application) {
        super.init(application);
        // The name is whatever getPackageName returns, so a different application id gives a
        // different preferences name.
        PreferenceHelper.setPrefsName(application.getPackageName());
    }

    @Override
    public String tag() {
        return "SharePrefrenceInit";
    }
}
