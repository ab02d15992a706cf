package com.dianping.shield.dynamic.protocols;

import android.support.v4.app.Fragment;

/**
 * The host that runs a dynamic module's script for a chassis, on the chassis's page: it tells the
 * script when the module wants more rows, retries a failed load, or comes into sight and leaves it
 * (and its page likewise).
 */
public interface DynamicHost {
    Fragment getHostFragment();

    void onNeedLoadMore();

    void onRetryLoadingFail();

    void onModuleAppear(Object... params);

    void onModuleDisappear(Object... params);

    /** The page the host runs on came into sight, or left it. */
    void onPageAppear();

    void onPageDisappear();

    /** A view item the module computed again is painted anew by the host. */
    void refreshHostViewItem(ComputingItem viewItem);

    /** Ends the host's script; the host is not used again. */
    void destroy();
}
