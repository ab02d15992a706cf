package com.meituan.epassport.libcore.modules.login;


/**
 * Deprecated interface that adds nothing beyond IBasePresenter.
 */
@Deprecated
public interface LegacyLoginView {

    void onWxVisibilityChanged(boolean visible);

    void releaseResources();

    void resetLoginFlags();
}
