package com.dianping.shield.dynamic.protocols;

import android.support.v4.app.Fragment;

/**
 * The host that runs a dynamic module's script for a chassis, on the chassis's page: it tells the
 * script when the module wants more rows, retries a failed load, or comes into sight and leaves it.
 */
public interface DynamicHost {
    Fragment getHostFragment();

    void onNeedLoadMore();

    void onRetryLoadingFail();

    void onModuleAppear(Object... params);

    void onModuleDisappear(Object... params);
}
