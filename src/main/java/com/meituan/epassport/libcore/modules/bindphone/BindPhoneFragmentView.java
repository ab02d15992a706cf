package com.meituan.epassport.libcore.modules.bindphone;


/**
 * Extends IBasePresenter and declares no members of its own.
 */
public interface BindPhoneFragmentView {

    void start();

    void unsubscribe();

    void onVisibilityChanged(boolean visible);
}
