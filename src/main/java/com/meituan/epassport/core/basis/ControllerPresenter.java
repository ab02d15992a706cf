/*
 * Contract for a controller's presenter: teardown, unsubscribing and a liveness check.
 */
package com.meituan.epassport.core.basis;

/**
 * ControllerPresenter
 */
public interface ControllerPresenter {

    /**
     * onDestroy
     */
    void onDestroy();

    /**
     * unSubscribe
     */
    void unSubscribe();

    boolean isAlive();
}
