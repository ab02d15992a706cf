package com.meituan.epassport.libcore.modules.loginbywx;


/**
 * Adds nothing to IBasePresenter. WeChat login presenters are typed by it.
 */
public interface IWXLoginPresenter {
    void onHiddenChanged(boolean hidden);

    void onDestroy();

    void reset();
}
