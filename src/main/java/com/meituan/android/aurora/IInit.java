package com.meituan.android.aurora;

import android.app.Application;

/**
 * One startup task: init runs on the thread that runs its unions, asyncInit afterwards on a
 * background executor.
 */
public interface IInit {

    void init(Application application);

    void asyncInit(Application application);

    String tag();
}
