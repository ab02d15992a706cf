package com.meituan.epassport.modules.password.contract;

/**
 * The find-password screens tell their host to go to the next step, or that the flow is done.
 */
public interface StepCallback {

    void onNext();

    void onFinish();
}
