package com.meituan.epassport.libcore.modules.register;


/**
 * Marker contract that adds nothing to IBasePresenter.
 */
@Deprecated
public interface RegisterPresenterContract {

    void destroy();

    void pause();

    void setHidden(boolean isHidden);
}
