package com.meituan.android.common.locate.provider;

/** A source of fixes for the full-speed locator: require() starts its updates, release() ends them. */
public interface FullSpeedProvider {
    void require();

    void release();
}
