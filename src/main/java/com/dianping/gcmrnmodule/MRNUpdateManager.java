/*
 * Lazily created singleton whose update method sets the needUpdate flag on a wrapper view's host
 * interface. A call off the UI thread, with a null view, or with a view that has no host interface
 * does nothing and reports no error.
 */
package com.dianping.gcmrnmodule;

import android.support.annotation.UiThread;

import com.dianping.gcmrnmodule.wrapperviews.MRNModuleBaseHostWrapperView;
import com.meituan.android.mrn.utils.UIThreadUtil;
import com.meituan.android.paladin.b;

/**
 * 在UI线程上将mrn自定义组件的宿主视图标记为需要更新.
 */
public class MRNUpdateManager {

    private static MRNUpdateManager instance;

    static {
        b.a("9cd1eecfaeae86d612484f5118b03c0f");
    }

    /**
     * Creates the single instance on first use, checking again inside the lock so that two threads
     * do not both create one.
     */
    public static MRNUpdateManager getInstance() {
        if (instance == null) {
            synchronized (MRNUpdateManager.class) {
                if (instance == null) {
                    instance = new MRNUpdateManager();
                }
            }
        }
        return instance;
    }


    @UiThread
    public void update(MRNModuleBaseHostWrapperView mrnView) {
        // Off the UI thread the request is dropped, not posted to the UI thread, so callers must
        // already be on it.
        if (!UIThreadUtil.isOnUiThread()) {
            return;
        }
        if (mrnView == null) {
            return;
        }
        if (mrnView.getHostInterface() == null) {
            return;
        }
        mrnView.getHostInterface().setNeedUpdate(true);
    }
}
