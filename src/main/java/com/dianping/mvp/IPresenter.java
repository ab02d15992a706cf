/*
 * Lifecycle hooks a presenter receives: start, stop and destroy.
 */
package com.dianping.mvp;

public interface IPresenter {

    void onDestroy();

    void onStop();

    void onStart();
}
