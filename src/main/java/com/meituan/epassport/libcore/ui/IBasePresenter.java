package com.meituan.epassport.libcore.ui;

/**
 * A sign-in presenter follows its fragment: paused, hidden or shown, destroyed (where it drops
 * its running requests).
 */
public interface IBasePresenter {

    void onPause();

    void onHiddenChanged(boolean hidden);

    void onDestroy();
}
