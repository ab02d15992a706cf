package com.dianping.base.app;

import com.meituan.android.hplus.overwatch.track.store.ActionStore;

/**
 * The store the app's recorded view actions go to: Logan, through LoganStore. The startup task
 * OverWatchInit hands it to the recorder's store holder.
 */
public class ActionStoreProvider {

    public static ActionStore get() {
        return LoganStore.getInstance();
    }
}
